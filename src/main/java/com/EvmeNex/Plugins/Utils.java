/*
 * Static helpers used by the plugin: one shows an alert that cannot be cancelled, one pulls a
 * single query parameter out of a URL string, and one checks for an active network. The last
 * returns the text between two markers.
 */
package com.EvmeNex.Plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utils {

    /**
     * 显示一个对话框，后退键和点击外部区域不会关闭对话框
     *
     * @param context       上下文
     * @param title         对话框标题
     * @param content       内容
     * @param btn1Txt       按钮1 字样
     * @param btn2Txt       按钮2 字样
     * @param btn1Listener  按钮1事件监听器
     * @param btn2Listener  按钮2事件监听器
     */
    public static void ShowDialog(
            Context context,
            String title,
            String content,
            String btn1Txt,
            String btn2Txt,
            DialogInterface.OnClickListener btn1Listener,
            DialogInterface.OnClickListener btn2Listener) {
        // Any exception while building or showing the dialog is swallowed, so the dialog simply
        // may not appear.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(content);
            builder.setCancelable(false);//后退按钮将被拦截
            builder.setTitle(title);
            builder.setPositiveButton(btn1Txt, btn1Listener);
            // The negative button is added only for a non-null, non-empty label; PGWebView passes
            // the literal "" and gets a single button.
            if (btn2Txt != null && btn2Txt != "") {
                builder.setNegativeButton(btn2Txt, btn2Listener);
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);//触碰Dialog外部区域将被拦截
            dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Finds the first "name=" anywhere in the string and returns what follows it up to the next
     * '&', URL-decoded as UTF-8; e.g. "p?call_java=x%20y&b=2" gives "x y". It returns null when
     * the name is absent or nothing follows it. An empty value before '&' gives "".
     */
    public static String decodeResult(String resulturl, String codetagname) {

        StringBuilder buffer = new StringBuilder();
        buffer.append(codetagname).append("=");
        int _start_index = resulturl.indexOf(buffer.toString());
        if (_start_index == -1)
            return null;

        // Everything after "name=" to the end, possibly with later parameters, which the split
        // below cuts off.
        String _result = resulturl.substring(_start_index + buffer.length());

        if (_result == null || _result.equals(""))
            return null;

        try {
            String _data = "";
            String[] datas = _result.split("&");
            if (datas.length > 0) {
                // URLDecoder also turns '+' into a space.
                _data = URLDecoder.decode(datas[0], "UTF-8");
            }
            return _data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 检测当前网络是否可用
     *
     * @param context 上下文
     */
    public static boolean isNetAvailable(Context context) {
        boolean isok = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                isok = true;
            }
        } catch (Throwable ex) {

        }
        return isok;
    }


    // 得到多个字符中间的字符
    public static String subSequence(String src, String start, String end) {
        if (src != null && src.contains(start)) {
            String part = src.substring(
                    src.indexOf(start, 0) + start.length(), src.length());
            if (part != null && part.contains(end)) {
                return part.substring(0, part.indexOf(end, 0));
            }
        }
        return "";
    }

}
