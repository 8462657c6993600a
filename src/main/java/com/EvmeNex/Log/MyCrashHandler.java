/*
 * Installs itself as the default uncaught-exception handler. When a thread dies, it turns the
 * throwable into a JSON crash record, saves a screenshot of the current window, uploads both in
 * one multipart POST on a background task, and shows a blocking dialog whose button ends the
 * process. init must run first: it supplies the context, which the screenshot step casts to
 * Activity, and the upload URL kept in the static Host. The saved picture path goes to the upload
 * task, which deletes the file after the request returns.
 */
package com.EvmeNex.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.EvmeNex.Utils.EvmeNexUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler crashHandler;
	// Upload URL from init, passed to every crash upload; empty until init runs.
	private static String Host = "";
	// Path of the screenshot saved by the latest crash, or null when saving failed.
	private static String picPath = null;
	private Throwable thrown;
	// Set by init; used as an Activity for the screenshot and as the owner of the crash dialog.
	private Context mContext;

	private MyCrashHandler() {
	};

	// True only for MEDIA_MOUNTED; read-only mounts and every other state return false.
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// Builds a new handler on each call; nothing is registered until init is called on it.
	public static MyCrashHandler instance() {
		crashHandler = new MyCrashHandler();

		return crashHandler;
	}

	// 截取当前屏幕
	public static Bitmap takeScreenShot(Activity activity) {
		// Crops the window's drawing cache below the visible frame's top edge. Example: a
		// 1080×1920 display with frame.top 72 gives a 1080×1848 bitmap starting at y 72.
		View view = activity.getWindow().getDecorView();
		// The cache must be enabled and built before getDrawingCache returns the current content.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int statusHeight = frame.top;
		System.out.println("statusHeight: " + statusHeight);

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		return Bitmap.createBitmap(bitmap, 0, statusHeight, width,
				height - statusHeight);
	}

	// 保存图片到本地
	public static String savePic(Bitmap pBitmap, Context mContext,
			String LogFolder, String picName) {

		// Writes the bitmap as picName.png into LogFolder and returns the full path. The folder
		// sits under external storage when it is mounted and under the app's files directory
		// otherwise; mkdir creates only that last folder.
		FileOutputStream fos = null;
		File file = null;
		String path = "";
		if (!hasSdcard()) {

			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_SHORT).show();

			file = new File(mContext.getFilesDir().toString() + "/"
					+ LogFolder);
			if (!file.exists()) {
				file.mkdir();
			}
			path = file.toString() + "/" + picName + ".png";
		} else {
			file = new File(Environment.getExternalStorageDirectory()
					.toString() + "/" + LogFolder);
			if (!file.exists()) {
				file.mkdir();
			}
			path = file.toString() + "/" + picName + ".png";
		}

		try {
			fos = new FileOutputStream(path);
			if (null != fos) {
				// PNG is lossless, so compress ignores the quality value 90.
				pBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				System.out.println("pBitmap 成功");
				return path;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null means the picture could not be written; the report is then uploaded without it.
		return null;
	}

	// Stores the context and URL before registering, because a crash may reach this handler as
	// soon as it becomes the default for threads without their own handler.
	public void init(Context pContext, String URL) {
		mContext = pContext;
		Host = URL;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	// Each non-null path in files becomes a binary part named by filesFieldName at the same index,
	// and each str entry becomes a UTF-8 text part named by strName. The name arrays must be at
	// least as long as the value arrays. The body is returned as UTF-8 text whatever the status
	// code.
	public String postFile(String[] files, String[] filesFieldName,
			String actionUrl, String[] str, String[] strName)
			throws ClientProtocolException, IOException, JSONException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(actionUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (int i = 0; i < files.length; i++) {
			if (files[i] != null) {
				builder.addBinaryBody(filesFieldName[i], new File(files[i]));
			}
		}
		for (int i = 0; i < str.length; i++) {
			builder.addTextBody(strName[i], str[i], ContentType.create("text/plain", "UTF-8"));
		}
		httppost.setEntity(builder.build());
		return EntityUtils.toString(httpclient.execute(httppost).getEntity(), "UTF-8");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		thrown = ex;

		EvmeNexUtils.Debug_e("MyCrashHandler", "------------MyCrashHandler0:");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String dateStr = sdf.format(new Date());

		JSONObject crashInfo = new JSONObject();
		String str = "";
		try {

			// Every frame's text is joined with no separator between frames.
			for (int i = 0; i < thrown.getStackTrace().length; i++) {
				str += thrown.getStackTrace()[i].toString();
			}

			crashInfo.put("callStackSymbols", str);

			// fillInStackTrace resets the trace to this point, which is why the frame string above
			// is built first; the throwable's toString is what gets stored under name.
			Throwable msg = thrown.fillInStackTrace();
			crashInfo.put("name", msg);
			crashInfo.put("reason", thrown.getLocalizedMessage());
			crashInfo.put("time", dateStr);

			EvmeNexUtils.Debug_e("MyCrashHandler", "------------MyCrashHandler1:"
					+ thrown.getLocalizedMessage());
			EvmeNexUtils.Debug_e("MyCrashHandler", "------------MyCrashHandler2:"
					+ crashInfo.toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 获取截图
		Bitmap bitmap = takeScreenShot(((Activity) mContext));
		// 保存图片到本地
		picPath = savePic(bitmap, mContext, "crash", dateStr);
		// 传入url 和 bug信息
		new UpBug().execute(picPath, Host, crashInfo.toString());

		System.out.println("picPath" + picPath);

		// The dialog cannot be cancelled, so its button is the only way out. Pressing it calls
		// System.exit(0) whether or not the upload task has finished.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage("程序崩溃了...")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										System.exit(0);
									}
								}).create().show();

			}
		});

	}

	// Takes, in order, the screenshot path (possibly null), the upload URL and the JSON text, and
	// posts them through postFile. It returns the response body, or null when a caught exception
	// stopped the request.
	class UpBug extends AsyncTask<String, Integer, String> {

		String picPath;
		String webURL;
		String bugMsg;
		String data;

		@Override
		protected String doInBackground(String... params) {
			picPath = params[0];
			webURL = params[1];
			bugMsg = params[2];
			data = null;
			try {
				data = postFile(new String[] { picPath },
						new String[] { "fileField" }, webURL,
						new String[] { bugMsg }, new String[] { "bug" });
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPreExecute() {
			// 开始线程时，最先执行并更新于UI线程

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs after success and after a caught failure alike, so the local screenshot is
			// removed in both cases.
			if (picPath != null) {
				File tempF = new File(picPath);
				if (tempF.exists()) {
					tempF.delete();
				}
			}

			System.out.println("onPostExecute: " + result);
		}

	}

}
