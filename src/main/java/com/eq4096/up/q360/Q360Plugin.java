/*
 * Bridges a JSON command interface to the 360 game SDK (Matrix) for login, payment, user-info
 * lookup, event stats and exit. Construction, or a resume while not set up, posts init_sdk onto
 * the UI thread. init_sdk parses the "360_params" config, starts Matrix and may fire an automatic
 * login. exec parses each request on the UI thread, launches the matching Matrix activity, and
 * answers through service_callback with a copy of the request carrying "ret" 0 or -2. Login
 * exchanges the SDK's access token for a server-side user record over HTTP on a worker thread.
 * That record, kept in eq_user and the shared config, later fills the payment intent.
 */
package com.eq4096.up.q360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eq4096.up.Sdk;
import com.eq4096.up.core.Config;
import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;
import com.eq4096.up.utils.Http;
import com.eq4096.up.utils.Ref;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Q360Plugin implements IPlugin {
	public Object reply;
	public JSONObject src;
	/**
	 * Set-up flag, 0 or 1, mirrored into the shared config under "360_init" each time it changes;
	 * onResume retries init while it is 0.
	 */
	int setup_ok = 0;
	/**
	 * Parsed from the "360_params" config string in init_sdk and null until then; the intent
	 * builders and exit_game read it without a null check, so they rely on set-up having run.
	 */
	JSONObject config = null;
	/**
	 * Token from the last successful SDK login; get_user_info answers "not_login" while it is null
	 * or empty.
	 */
	protected String mAccessToken = null;
	private boolean mIsInOffline = false;
	/**
	 * Server-side user record from the last login or user-info lookup; once set, login answers
	 * from it without showing the SDK screen.
	 */
	JSONObject eq_user;
	/**
	 * Last string built by getInfo, returned unchanged if a later build throws.
	 */
	String info;

	public Q360Plugin() {
		init();
	}

	/**
	 * Treats the SDK login result as cancelled when it parses as JSON and its "errno" is -1 or
	 * absent, because optInt falls back to -1. So {"errno":-1} and {} give true, while {"errno":0}
	 * gives false. Unparseable text gives false, so the login worker goes on, fails in its own
	 * parse and answers with the exception text.
	 */
	boolean isCancelLogin(String data) {
		try {
			JSONObject j = new JSONObject(data);
			int errno = j.optInt("errno", -1);
			if (-1 == errno) {
				debug.out("isCancelLogin==" + data);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	void init_sdk(Activity act) throws Exception {
		// getString or the JSONObject parse throws if "360_params" is missing or not JSON; that
		// escapes to init's handler and leaves setup_ok at 0.
		String s = service.pthis.config.getString("360_params");
		config = new JSONObject(s);
		try {
			// Older SDKs expose Matrix.init(Activity); newer ones throw here
			Matrix.class.getMethod("init", Activity.class);
			debug.out("old 360sdk");
			Ref.invoke_method(null, "com.qihoo.gamecenter.sdk.matrix.Matrix",
					"init", new Class[] { Activity.class },
					new Object[] { act });
		} catch(Exception e) {
			// Also reached if Matrix.init exists but the reflective call fails, so either failure
			// falls back to setActivity with a callback that ignores its events.
			e.printStackTrace();
			debug.out("new 360sdk");
			CPCallBackMgr.MatrixCallBack callback = new CPCallBackMgr.MatrixCallBack() {
				public void execute(Context paramContext, int paramInt,
						String paramString) {
				}
			};
			Matrix.setActivity(act, callback);
		}
		// Only reached once Matrix has started by one of the two paths.
		setup_ok = 1;
		service.pthis.config.put("360_init", setup_ok);
		// Auto login goes through exec like any other request, so it is posted to the UI thread
		// again and its reply goes to service.client.
		boolean auto_login = config.optBoolean("auto_login", false);
		if (auto_login == true) {
			JSONObject src = new JSONObject();
			src.put("method", "login");
			exec(src.toString(), service.client);
		}
	}
	
	/**
	 * Packs a pay request into a ContainerActivity intent. src must carry "orderId" and a "data"
	 * object with price, item_name, fee_id, callbackurl and appname; any missing key throws
	 * JSONException. The price is sent as a string, so {"price":600} becomes "600", and orderId
	 * fills both app_ext_1 and app_order_id.
	 */
	protected Intent getPayIntent(Activity act, JSONObject src)
			throws Exception {
		Bundle bundle = new Bundle();
		JSONObject data = src.getJSONObject("data");
		boolean isLandScape = config.optBoolean("screen", true);
		bundle.putBoolean("screen_orientation", isLandScape);
		
		// Falls back to the user that login stored in the shared config; this throws if no login
		// has stored one.
		if (eq_user == null) {
			debug.out("eeeeeeeeeeeeee userinfo == null");
			eq_user = service.pthis.config.getJSONObject("eq_user");
		}
		bundle.putString("qihoo_user_id", "" + eq_user.getString("plat_id"));
		bundle.putString("access_token", eq_user.getString("access_token"));
		bundle.putString("amount", "" + data.getInt("price"));
		bundle.putString("product_name", data.getString("item_name"));
		bundle.putString("product_id", data.getString("fee_id"));
		bundle.putString("notify_uri", data.getString("callbackurl"));
		bundle.putString("app_name", data.getString("appname"));
		bundle.putString("app_user_name", eq_user.getString("username"));
		bundle.putString("app_user_id", "" + eq_user.getString("uid"));
		bundle.putString("app_ext_1", src.getString("orderId"));
		bundle.putString("app_order_id", src.getString("orderId"));
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(act, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Builds the login intent from flags in the "360_params" object; each flag takes the default
	 * written beside it when absent.
	 */
	private Intent getLoginIntent(Activity act) throws Exception {
		Intent intent = new Intent(act, ContainerActivity.class);

		boolean isLandScape = config.optBoolean("screen", true);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 257);

		boolean login_close_button = config.optBoolean("login_close_button",
				true);
		intent.putExtra("login_show_close_icon", login_close_button);

		boolean offline_mode = config.optBoolean("offline_mode", false);
		intent.putExtra("support_offline", offline_mode);

		boolean switch_enable = config.optBoolean("login_switch_enable", true);
		intent.putExtra("show_autologin_switch", switch_enable);

		boolean hide_welcom = config.optBoolean("login_hide_welcom", false);
		intent.putExtra("hide_wellcom", hide_welcom);

		String background = config.optString("login_background", "");
		if (!"".equals(background)) {
			if (background.startsWith("assets://")) {
				String f = background.substring("assets://".length());
				intent.putExtra("ui_background_picture_in_assets", f);
			} else {
				String f = Config.getFile(act, background).getAbsolutePath();
				intent.putExtra("ui_background_pictrue", f);
			}
		}

		boolean login_ui = config.optBoolean("login_noui", false);
		intent.putExtra("autologin_noui", login_ui);

		boolean login_fail_show = config.optBoolean("login_fail_show", false);
		intent.putExtra("show_dlg_on_failed_autologin", login_fail_show);

		boolean debug_share = config.optBoolean("debug_share", false);
		intent.putExtra("social_share_debug", debug_share);
		return intent;
	}

	/**
	 * Marks the plugin not ready, then posts init_sdk to the UI thread if an activity exists. With
	 * no activity nothing is scheduled, and onResume tries again later. Any failure inside
	 * init_sdk resets the flag to 0 in both places.
	 */
	public void init() {
		try {
			setup_ok = 0;
			service.pthis.config.put("360_init", setup_ok);
			if (Sdk.getSdk().act != null) {
				Sdk.getSdk().act.runOnUiThread(new Runnable() {
					public void run() {
						try {
							init_sdk(Sdk.getSdk().act);
						} catch (Exception e) {
							e.printStackTrace();
							setup_ok = 0;
							try {
								service.pthis.config.put("360_init", setup_ok);
							} catch (Exception e1) {
							}
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	public void onNewIntent(String src, Object msg) {
	}

	/**
	 * Describes the plugin as JSON with name, version and a "support" array naming the six methods
	 * exec handles.
	 */
	public String getInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("name", "360");
			json.put("version", "0.0.1");
			JSONArray array = new JSONArray();
			array.put("pay");
			array.put("login");
			array.put("logout");
			array.put("exit_game");
			array.put("set_user_info");
			array.put("get_user_info");
			json.put("support", array);
			info = json.toString();
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Sdk.getSdk().act must be set, since the whole request runs through its runOnUiThread. Each
	 * reply is built from a fresh parse of src_s, so the caller gets back its own fields plus
	 * "ret" and, for some failures, "error". A method not listed below gets no reply.
	 */
	public void exec(final String src_s, final Object reply) {
		Sdk.getSdk().act.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject src = new JSONObject(src_s);
					final Activity act = Sdk.getSdk().act;
					String method = src.getString("method");
					debug.out("360 exec=" + src_s);
					if ("pay".equals(method)) {
						// Fail early if the request lacks these fields
						src.getString("orderId");
						src.getJSONObject("data");
						Intent intent = getPayIntent(Sdk.getSdk().act, src);
						intent.putExtra("function_code", 1025);
						debug.out("getPayIntent====" + intent);
						Matrix.invokeActivity(act, intent,
								new IDispatcherCallback() {
									@Override
									public void onFinished(String s) {
										try {
											JSONObject j = new JSONObject(s);
											// optInt gives 0 when "error_code" is missing, so such
											// a result takes the success branch. Only 0 yields ret
											// 0; -2, -1, 1 and any other code yield -2, and the
											// last of these also adds error "relogin".
											int ec = j.optInt("error_code");
											JSONObject ret = new JSONObject(
													src_s);
											switch (ec) {
											case -2:
												ret.put("method", "pay_result");
												ret.put("ret", -2);
												ret.put("360_data", j);
												service_callback.callback(
														reply, ret.toString(),
														-2);
												break;
											case -1:
												ret.put("method", "pay_result");
												ret.put("ret", -2);
												ret.put("360_data", j);
												service_callback.callback(
														reply, ret.toString(),
														-2);
												break;
											case 0:
												ret.put("method", "pay_result");
												ret.put("ret", 0);
												ret.put("360_data", j);
												service_callback.callback(
														reply, ret.toString(),
														0);
												break;
											case 1:
												ret.put("method", "pay_result");
												ret.put("ret", -2);
												ret.put("360_data", j);
												service_callback.callback(
														reply, ret.toString(),
														-2);
												break;
											default:
												ret.put("method", "pay_result");
												ret.put("ret", -2);
												ret.put("360_data", j);
												ret.put("error", "relogin");
												service_callback.callback(
														reply, ret.toString(),
														-2);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else if ("login".equals(method)) {
						// The cached path does not set mAccessToken, so get_user_info still
						// depends on an earlier SDK login in this process.
						if (eq_user != null) {
							final JSONObject ret = new JSONObject(src_s);
							ret.put("data", eq_user);
							ret.put("ret", 0);
							service_callback.callback(reply, ret.toString(), 0);
							return;
						}
						Intent intent = getLoginIntent(Sdk.getSdk().act);
						Matrix.execute(act, intent, new IDispatcherCallback() {
							@Override
							public void onFinished(final String data) {
								// The result is handled on a new thread because it makes a
								// blocking HTTP post, which Android does not allow on the UI
								// thread; replies are therefore sent from this worker thread.
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											if (!isCancelLogin(data)) {
												mIsInOffline = false;
												debug.out("clean user_info");
												debug.out("360 onFinished");

												JSONObject j_data = new JSONObject(
														data);
												mAccessToken = j_data
														.getJSONObject("data")
														.getString(
																"access_token");
												// Sends the whole SDK result as "accesstoken"
												// together with the full shared config. The response
												// must be JSON with "ret" 0 and a "data" user object
												// to count as a login.
												if (!TextUtils
														.isEmpty(mAccessToken)) {
													JSONObject req = new JSONObject();
													req.put("config",
															service.pthis.config);
													req.put("op", "360login");
													req.put("accesstoken",
															j_data);
													String url = service.pthis.config
															.optString(
																	"api_url",
																	"https://sdk.gamepay.example/pay/api.php");
													String s_userinfo = Http
															.http_post(url,
																	req.toString());
													debug.out("get response="
															+ s_userinfo);
													// An empty response string is treated as failure and
													// answered with ret -2.
													if (!"".equals(s_userinfo)) {
														final JSONObject ret = new JSONObject(
																src_s);
														JSONObject s_ret = new JSONObject(
																s_userinfo);
														if (s_ret.optInt("ret",
																-1) == 0
																&& s_ret.has("data")) {
															ret.put("ret", 0);
															JSONObject user_data = s_ret
																	.getJSONObject("data");
															// getInt throws if the user has no integer "id"; the
															// catch then answers -2 with the exception text
															// before any state is stored.
															service.pthis.config
																	.put("userId",
																			user_data
																					.getInt("id"));
															service.pthis.config
																	.put("login_plat",
																			"360");
															ret.put("data",
																	user_data);
															debug.out("user_data = "
																	+ user_data
																			.toString());
															// Stored both here and in the shared config so
															// getPayIntent can recover the user if this field is
															// null.
															eq_user = user_data;
															service.pthis.config
																	.put("eq_user",
																			user_data);
															service_callback
																	.callback(
																			reply,
																			ret.toString(),
																			0);
														} else {
															ret.put("ret", -2);
															service_callback
																	.callback(
																			reply,
																			ret.toString(),
																			-2);
														}
													} else {
														JSONObject ret = new JSONObject(src_s);
														ret.put("ret", -2);
														service_callback.callback(
																reply,
																ret.toString(), -2);
													}
												} else {
													JSONObject ret = new JSONObject(src_s);
													ret.put("ret", -2);
													service_callback.callback(
															reply,
															ret.toString(), -2);
												}
											} else {
												JSONObject ret = new JSONObject(src_s);
												ret.put("ret", -2);
												ret.put("error", "cancel");
												service_callback.callback(reply,
														ret.toString(), -2);
											}
										} catch (Exception e) {
											// Any parse, network or key failure becomes ret -2
											// with the exception text; a failure while building
											// that reply is swallowed, and the caller then gets
											// nothing.
											e.printStackTrace();
											try {
												JSONObject ret = new JSONObject(src_s);
												ret.put("ret", -2);
												ret.put("error", e.toString());
												service_callback.callback(reply,
														ret.toString(), -2);
											} catch (Exception e1) {
											}
										}
									}
								});
								t.start();
							}
						});
					} else if ("get_user_info".equals(method)) {
						// Runs only after an SDK login in this process has stored a token; the
						// request itself sends the shared config and op, not the token.
						if (!TextUtils.isEmpty(mAccessToken)) {
							debug.out("get_user_info post=++++++++++++++=");
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										JSONObject req = new JSONObject();
										req.put("config", service.pthis.config);
										req.put("op", "360login");
										String url = service.pthis.config
												.optString("api_url",
														"https://sdk.gamepay.example/pay/api.php");
										debug.out("get_user_info post=++++++++++++++="
												+ req.toString());
										String s_userinfo = Http.http_post(url,
												req.toString());

										debug.out("get_user_info post="
												+ req.toString());
										debug.out("get_user_info="
												+ s_userinfo);

										if (!"".equals(s_userinfo)) {
											final JSONObject ret = new JSONObject(
													src_s);
											JSONObject s_ret = new JSONObject(
													s_userinfo);
											// Unlike login, this refreshes only the eq_user field,
											// not the shared config; a missing "data" object
											// throws and is answered by the catch below.
											if (s_ret.optInt("ret", -1) == 0) {
												ret.put("ret", 0);
												ret.put("data",
														s_ret.getJSONObject("data"));
												eq_user = ret
														.getJSONObject("data");
												debug.out("user_info=2="
														+ eq_user.toString());
												service_callback.callback(
														reply, ret.toString(),
														0);
											} else {
												ret.put("ret", -2);
												service_callback.callback(
														reply, ret.toString(),
														-2);
											}
										} else {
											JSONObject ret = new JSONObject(src_s);
											ret.put("ret", -2);
											service_callback.callback(reply,
													ret.toString(), -2);
										}
									} catch (Exception e) {
										e.printStackTrace();
										try {
											JSONObject ret = new JSONObject(src_s);
											ret.put("ret", -2);
											ret.put("error", e.toString());
											service_callback.callback(reply,
													ret.toString(), -2);
										} catch (Exception e1) {
										}
									}
								}
							});
							t.start();
						} else {
							final JSONObject ret = new JSONObject(src_s);
							ret.put("ret", -2);
							ret.put("error", "not_login");
							service_callback.callback(reply, ret.toString(), -2);
						}
					} else if ("set_user_info".equals(method)) {
						// Every key of "data" is copied into a map for Matrix.statEventInfo; the
						// reply is ret 0 once that call returns without throwing.
						JSONObject ret = new JSONObject(src_s);
						ret.put("ret", 0);
						JSONObject data = src.getJSONObject("data");
						Iterator<String> keys = data.keys();
						HashMap<String, Object> eventParams = new HashMap<String, Object>();
						while (keys.hasNext()) {
							String key = keys.next();
							Object value = data.get(key);
							eventParams.put(key, value);
						}
						Matrix.statEventInfo(act, eventParams);
						service_callback.callback(reply, ret.toString(), 0);
					} else if ("exit_game".equals(method)) {
						Bundle b = new Bundle();
						b.putBoolean("screen_orientation", config
								.optBoolean("screen", true));
						b.putInt("function_code", 2050);
						Intent intent = new Intent(Sdk.getSdk().act,
								ContainerActivity.class);
						intent.putExtras(b);
						Matrix.invokeActivity(Sdk.getSdk().act, intent,
								new IDispatcherCallback() {
									@Override
									public void onFinished(String data) {
										try {
											JSONObject j = new JSONObject(data);
											// A "which" of 0 is answered as a cancel. Any other
											// value, including a missing one (-1), finishes the
											// activity and kills the process, so no reply is sent.
											int which = j.optInt("which", -1);
											JSONObject ret = new JSONObject(
													src_s);
											switch (which) {
											case 0:
												ret.put("ret", -2);
												ret.put("error", "cancel");
												service_callback.callback(
														reply, ret.toString(),
														-2);
												break;
											default:
												Sdk.getSdk().act.finish();
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				} catch (Exception e) {
					// Catches failures raised on the UI thread, such as missing keys. Pay failures
					// are renamed "pay_result" so callers see the same method name as the pay
					// callbacks. If src_s itself does not parse, this second parse throws and no
					// reply is sent.
					try {
						e.printStackTrace();
						JSONObject ret = new JSONObject(src_s);
						String method = ret.getString("method");
						if ("pay".equals(method)) {
							ret.put("method", "pay_result");
						}
						ret.put("ret", -2);
						ret.put("error", e.toString());
						service_callback.callback(reply, ret.toString(), -2);
					} catch (Exception e1) {
					}
				}
			}
		});
	}

	public void onResume(JSONObject src, Object reply) {
	}

	public void onPause(JSONObject src, Object reply) {
	}

	public void onDestroy(JSONObject src, Object reply) {
	}

	public void onActivityResult(String src_s, Object msg){
		
	}
	
	/**
	 * Clears the ready flag before Matrix.destroy so that a later onResume with an activity
	 * re-runs init.
	 */
	public void onDestroy(String s,Object msg){
		try {
			setup_ok = 0;
			service.pthis.config.put("360_init", setup_ok);
			Matrix.destroy(Sdk.getSdk().act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	public void onPause(String s,Object msg){
		
	}	
	public void onResume(String s,Object msg){
		// Retries set-up after an init that failed or found no activity, and after
		// onDestroy(String, Object) has cleared the flag.
		if (setup_ok == 0 && Sdk.getSdk().act != null) {
			init();			
		}
	}	
}
