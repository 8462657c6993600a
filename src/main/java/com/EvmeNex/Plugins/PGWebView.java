/*
 * Shows the page from the "url" intent extra in a full-screen WebView and ends when that page
 * sends a value back, fails, times out or a key is pressed. A Handler on the activity's thread
 * runs one message protocol: each page start shows a spinner and schedules a 30-second timeout, a
 * finished page cancels it, and a timeout or a close request tears everything down. When
 * navigation reaches a URL that carries the callback parameter from Common, its decoded value is
 * stored in Common.tempDataString. The activity then finishes with Common.RESULT_CODE. Any key
 * press clears that value and finishes with RESULT_CANCELED.
 */
package com.EvmeNex.Plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLDecoder;

/**
 * 打开外链形式的网页，加载超时时弹框提示，点击提示后返回到游戏中。
 */
public class PGWebView extends Activity {

    protected static final String TAG = "PGWebView";

    /**
     * Created lazily by the first handler message of any kind and reused after that.
     */
    private ProgressDialog progressDialog;
    private WebView mWebView;
    /**
     * Set to this activity before InitWebView runs, because the WebView, the dialogs and the
     * handler all build on it.
     */
    private Activity context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before loadUrl, since it creates mWebView and installs it as the content view.
        InitWebView();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Only http or https addresses are loaded; for any other extra the page stays blank until
        // a key press closes the activity.
        if (url != null && !url.equals("") && url.startsWith("http")) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        }
    }

    //加载进度与超时处理：0 开始加载，100 加载完成，101 超时，102 关闭页面
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // ProgressDialog.show(context, title, message, indeterminate=true,
                // cancelable=false), so the back key cannot dismiss the spinner; its content is
                // then swapped for a centred ProgressBar on a full-size layout.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(context, "", "", true, false);
                    RelativeLayout view = new RelativeLayout(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                    RelativeLayout.LayoutParams relativeParams =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                    // -1 is RelativeLayout.TRUE, which switches the centring rule on.
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    view.addView(progress, relativeParams);
                    progressDialog.setContentView(view);
                }
                switch (msg.what) {
                    case 0:
                        progressDialog.show();
                        // Every page start, redirects included, queues another timeout; a single
                        // removeMessages(101) in case 100 clears all of them at once.
                        sendEmptyMessageDelayed(101, 30000);
                        break;

                    case 100:
                        removeMessages(101);
                        progressDialog.dismiss();
                        break;

                    case 101:
                        // A finish message still queued after the timeout is dropped so it cannot
                        // act on the dismissed spinner.
                        removeMessages(100);
                        progressDialog.dismiss();

                        // An empty second label gives a one-button alert that cannot be cancelled;
                        // only its confirm button, via message 102, closes the activity.
                        Utils.ShowDialog(context, "提示", "访问超时，请稍后再试一下。", "确认", "", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handler.sendEmptyMessage(102);
                            }
                        }, null);
                        Log("Time out!!!!!");
                        break;

                    case 102:
                        // Both pending kinds are cleared before CloseWebView, which also removes
                        // anything else still queued.
                        removeMessages(100);
                        removeMessages(101);
                        progressDialog.dismiss();
                        CloseWebView();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint({"RtlHardcoded", "SetJavaScriptEnabled"})
    private void InitWebView() {
        mWebView = new WebView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = 0;
        params.topMargin = 0;
        mWebView.setLayoutParams(params);
        setContentView(mWebView);
        // 0 is fully transparent, so nothing but the page content is drawn.
        mWebView.setBackgroundColor(0);
        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            private boolean error;

            @Override
            public void onPageFinished(WebView view, String url) {
                Log("onPageFinished: " + url + ", title:" + view.getTitle());
                String title = view.getTitle();
                // A title that contains "error" in any letter case counts as a failed page and
                // closes the activity, e.g. "404 Error" sends 102; a null title counts as success.
                if (title == null || title == "" || !title.toLowerCase().contains("error")) {
                    handler.sendEmptyMessage(100);
                    super.onPageFinished(view, url);
                } else {
                    handler.sendEmptyMessage(102);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log("onPageStarted: " + url);
                // Every navigation start, including each redirect, shows the spinner and restarts
                // the timeout.
                handler.sendEmptyMessage(0);
                error = false;
                if (url.startsWith("http")) {
                    try {
                        // The whole URL is decoded once here, and decodeResult then URL-decodes
                        // the parameter value a second time as UTF-8; e.g. "...?call_java=abc&x=1"
                        // yields "abc", which ends the activity with RESULT_CODE.
                        String decodeS = URLDecoder.decode(url);
                        String value = Utils.decodeResult(decodeS, Common.CALLBACK_PARAM_NAME);
                        if (value != null && value.length() > 0) {
                            // An empty or missing value lets the navigation carry on normally.
                            call_java(value);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log(">onReceivedError errorCode：" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
                error = true;
                // The WebView is hidden on every error, whether or not the activity then closes.
                view.setVisibility(View.GONE);
                // An error on a URL containing the callback parameter name neither closes nor
                // shows a toast, because onPageStarted has already read that URL; any other
                // failure closes the activity and shows a network toast.
                if (!failingUrl.contains(Common.CALLBACK_PARAM_NAME)) {
                    handler.sendEmptyMessage(102);
                    String html = "Page Not Found！";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
                    Toast.makeText(PGWebView.this.context, "网络连接异常,请重新连接网络再试一次。", Toast.LENGTH_SHORT).show();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                                  String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedLoginRequest(WebView view, String realm,
                                               String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        });
    }


    /**
     * Public entry point that hands the page's value back; it uses Common.RESULT_CODE, 1000 unless
     * changed elsewhere.
     */
    public void call_java(String _data) {
        Log("call_java content:" + _data);//返回的参数值
        JS2ClientResult(Common.RESULT_CODE, _data);
    }

    private void JS2ClientResult(int result, String _data) {
        Log("JS2ClientResult: " + result + ", _data:" + _data);
        // The value is stored before setResult and finish, so it is already in Common when the
        // activity has ended.
        Common.tempDataString = _data;
        WebResult(result);
    }

    private void CloseWebView() {//关闭页面
        // Passing null drops every pending callback and message, so no timeout alert can appear
        // after the activity has finished.
        handler.removeCallbacksAndMessages(null);
        this.finish();
    }

    private void WebResult(int result) {//设置返回码并关闭
        this.setResult(result);
        CloseWebView();
    }

    /**
     * Reacts to any key, not only back: the stored value is cleared, the result is RESULT_CANCELED
     * (0), and the activity finishes before the superclass sees the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown: " + keyCode);
        Common.tempDataString = "";
        WebResult(Activity.RESULT_CANCELED);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * js接口，目前未注册到WebView
     */
    final class InJavaScriptLocalObj {
        /**
         * Shows the given HTML text in a plain alert and logs it at debug level.
         */
        public void showSource(String html) {
            new AlertDialog.Builder(context).setMessage(html).create().show();
            Log.d("InJavaScriptLocalObj html:", html);
        }
    }


    /**
     * Logs at error level under TAG, but only while Common.ENABLE_LOG is true.
     */
    private void Log(String logString) {
        if (Common.ENABLE_LOG) {
            Log.e(TAG, logString);
        }
    }
}
