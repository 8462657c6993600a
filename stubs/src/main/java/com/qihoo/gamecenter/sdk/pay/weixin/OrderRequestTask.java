// Stand-in for the 360 game SDK's order request task: posts the order off the UI thread and answers on it.
package com.qihoo.gamecenter.sdk.pay.weixin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.net.JsonCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OrderRequestTask {
	public static String url = "http://pay.example/order";

	private final Handler handler;
	private final JsonCallback callback;

	public OrderRequestTask(Context context, JsonCallback callback) {
		this.handler = new Handler(context.getMainLooper());
		this.callback = callback;
	}

	public void execute(final String orderParams) {
		new Thread(() -> {
			int code;
			String msg;
			JSONObject json = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(orderParams.getBytes(StandardCharsets.UTF_8));
					}
					code = conn.getResponseCode();
					msg = "HTTP " + code;
					if (code == 200) {
						try (InputStream in = conn.getInputStream()) {
							json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
						}
						code = 0;
						msg = "";
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				code = -1;
				msg = e.toString();
				json = null;
			}
			final int c = code;
			final String m = msg;
			final JSONObject j = json;
			handler.post(() -> callback.onResponse(c, m, j));
		}).start();
	}
}
