// Stand-in for the game's pay server (the eq4096 config's api_url): a small HTTP server on 127.0.0.1 that
// answers op=360login with the user of the request's access token, or the config's user where there is none.
package com.eq4096.up.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayServer {
	public static final int PORT = 18360;
	private static HttpServer server;
	private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", PayServer::handle);
		server.start();
	}

	private static synchronized JSONObject userFor(String token) throws Exception {
		JSONObject user = users.get(token);
		if (user == null) {
			int id = 1000 + users.size() + 1;
			user = new JSONObject();
			user.put("id", id);
			user.put("plat_id", "360" + id);
			user.put("access_token", token);
			user.put("username", "player" + id);
			user.put("uid", String.valueOf(id));
			users.put(token, user);
		}
		return user;
	}

	private static String answer(String body) throws Exception {
		JSONObject req = new JSONObject(body);
		JSONObject ret = new JSONObject();
		JSONObject user = null;
		if ("360login".equals(req.optString("op"))) {
			JSONObject token = req.optJSONObject("accesstoken");
			if (token != null) {
				user = userFor(token.getJSONObject("data").getString("access_token"));
			} else if (req.has("config")) {
				user = req.getJSONObject("config").optJSONObject("eq_user");
			}
		}
		ret.put("ret", user == null ? 1 : 0);
		if (user != null) {
			ret.put("data", user);
		}
		return ret.toString();
	}

	private static void handle(HttpExchange exchange) {
		try {
			byte[] out = answer(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(400, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}
}
