// Stand-in for the eq4096 pay SDK's core: keeps the game's Activity, loads the plugins that its config
// (asset eq4096.json) names, routes the game's requests to them and hands their answers to the client.
package com.eq4096.up;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sdk {
	private static final Sdk sdk = new Sdk();
	public Activity act;
	private final List<IPlugin> plugins = new ArrayList<IPlugin>();

	public static Sdk getSdk() {
		return sdk;
	}

	public static void init(Activity act) {
		sdk.act = act;
		sdk.plugins.clear();
		try {
			InputStream in = act.getAssets().open("eq4096.json");
			service.pthis = new service(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
			in.close();
			JSONArray names = service.pthis.config.getJSONArray("plugins");
			for (int i = 0; i < names.length(); i++) {
				sdk.plugins.add((IPlugin) Class.forName(names.getString(i)).newInstance());
				debug.out("plugin " + names.getString(i));
			}
		} catch (Exception e) {
			debug.out("init failed: " + e);
		}
	}

	public static void registerHandler(Handler handler) {
		service.client = handler;
	}

	private static JSONArray support(IPlugin plugin) throws Exception {
		return new JSONObject(plugin.getInfo()).getJSONArray("support");
	}

	public static void req(String json) {
		debug.out("req " + json);
		try {
			JSONObject src = new JSONObject(json);
			String method = src.getString("method");
			if ("get_support".equals(method)) {
				JSONArray all = new JSONArray();
				for (IPlugin plugin : sdk.plugins) {
					JSONArray s = support(plugin);
					for (int i = 0; i < s.length(); i++) {
						all.put(s.get(i));
					}
				}
				src.put("data", all.toString());
				service_callback.callback(service.client, src.toString(), 0);
				return;
			}
			if ("get_config_new".equals(method)) {
				src.put("data", service.pthis.config.get("get_config_new").toString());
				service_callback.callback(service.client, src.toString(), 0);
				return;
			}
			for (IPlugin plugin : sdk.plugins) {
				if (support(plugin).toString().contains("\"" + method + "\"")) {
					plugin.exec(json, service.client);
					return;
				}
			}
			src.put("ret", -2);
			src.put("error", "not_support");
			service_callback.callback(service.client, src.toString(), -2);
		} catch (Exception e) {
			debug.out("req failed: " + e);
		}
	}

	public static void pay(String feeId, int price, String action, String name, String desc) {
		try {
			JSONObject data = new JSONObject();
			data.put("price", price);
			data.put("item_name", name);
			data.put("item_desc", desc);
			data.put("fee_id", feeId);
			data.put("callbackurl", service.pthis.config.optString("callbackurl"));
			data.put("appname", sdk.act.getApplicationInfo().loadLabel(sdk.act.getPackageManager()).toString());
			JSONObject src = new JSONObject();
			src.put("method", "pay");
			src.put("action", action);
			src.put("orderId", String.valueOf(System.currentTimeMillis()));
			src.put("data", data);
			req(src.toString());
		} catch (Exception e) {
			debug.out("pay failed: " + e);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		debug.out("onActivityResult " + requestCode + " " + resultCode);
		for (IPlugin plugin : sdk.plugins) {
			plugin.onActivityResult("{\"requestCode\":" + requestCode + ",\"resultCode\":" + resultCode + "}", data);
		}
	}

	public static void onNewIntent(Intent intent) {
		debug.out("onNewIntent " + intent);
		for (IPlugin plugin : sdk.plugins) {
			plugin.onNewIntent(null, intent);
		}
	}

	public static void onPause() {
		debug.out("onPause");
		for (IPlugin plugin : sdk.plugins) {
			plugin.onPause(null, service.client);
		}
	}

	public static void onResume() {
		debug.out("onResume");
		for (IPlugin plugin : sdk.plugins) {
			plugin.onResume(null, service.client);
		}
	}

	public static void close() {
		debug.out("close");
		for (IPlugin plugin : sdk.plugins) {
			plugin.onDestroy(null, service.client);
		}
	}
}
