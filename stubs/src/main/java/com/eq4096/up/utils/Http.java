// Stand-in for the eq4096 pay SDK's HTTP helper: a real POST.
package com.eq4096.up.utils;

import com.eq4096.up.debug.debug;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
	/** Posts body to url and returns the answer's body, "" on failure. */
	public static String http_post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream in = conn.getInputStream();
			String answer = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return answer;
		} catch (Exception e) {
			debug.out("http_post " + url + " failed: " + e);
			return "";
		}
	}
}
