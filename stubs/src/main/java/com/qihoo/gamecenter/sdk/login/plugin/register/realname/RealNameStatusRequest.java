// Stand-in for the 360 game SDK's real-name status request: posts authorize and qid to the account server and hands back the body.
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.request.RequestCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RealNameStatusRequest {
	public static String url = "http://account.example/realname/status";

	private final Context context;
	private final String authorize;
	private final String qid;

	public RealNameStatusRequest(Context context, String authorize, String qid) {
		this.context = context;
		this.authorize = authorize;
		this.qid = qid;
	}

	public void request(final RequestCallback cb) {
		new Thread(() -> {
			String body;
			try {
				body = post();
			} catch (Exception e) {
				body = "";
			}
			cb.onResult(body, context);
		}).start();
	}

	private String post() throws Exception {
		String form = "authorize=" + URLEncoder.encode(authorize, "UTF-8") + "&qid=" + URLEncoder.encode(qid, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				return "";
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
