/*
 * Payment channel built on the Sdk class. The constructor initializes Sdk, registers
 * ClientHandler, and sends get_support, get_config_new and login requests, each a JSON object with
 * method and action keys. Replies come back as Messages: ClientHandler records feature flags and
 * stores config text in funcJsonStr. For pay_result it waits until isPause is cleared before
 * calling PayResult. The flags are static, so a channel rebuilt by EvmeNexPay.initPay keeps
 * earlier values until new replies arrive.
 */
package com.EvmeNex.Pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.EvmeNex.Utils.EvmeNexUtils;
import com.eq4096.up.Sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySDKHX extends PayBase {
	/**
	 * Set in onPause and cleared in onResume; the result threads below poll it.
	 */
	static boolean isPause = false;
	static boolean isSupportExit = false;
	static boolean isSupportMore = false;
	static boolean isSupportLogin = false;
	public static boolean isSupportBpay = false;
	public static final String SDK_PAYEND_ACTION = "com.EvmeNex.BigHeadBattle";
	private static final String TAG = "PaySDKHX";

	public PaySDKHX(Activity context) {
		super(context);
		Sdk.init(this.gContext);
		// The no-argument Handler constructor binds to the current thread's Looper, so this
		// constructor must run on a thread that has one, such as the main thread.
		Sdk.registerHandler(new ClientHandler());
		get_support();
		get_payscreen_a();
		// Any exception from building or sending the request is dropped, so a failed request goes
		// unnoticed.
		try {
			JSONObject jo = new JSONObject();
			jo.put("method", "login");
			jo.put("action", SDK_PAYEND_ACTION);
			Sdk.req(jo.toString());
		} catch (Exception e) {}
	}
	
	/** 退出游戏
	 */
	@Override
	public void Exit() {
		// Until a get_support reply lists exit_game this is false, so an early Exit just finishes
		// the Activity.
		if (!isSupportExit) {
			super.Exit();
		} else {
			try {
				JSONObject jo = new JSONObject();
				jo.put("method", "exit_game");
				jo.put("action", SDK_PAYEND_ACTION);
				Sdk.req(jo.toString());
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 进入更多游戏/游戏中心
	 */
	@Override
	public void More() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("method", "more_game");
			jo.put("action", SDK_PAYEND_ACTION);
			Sdk.req(jo.toString());
		} catch (Exception e) {}
	}
	
	@Override
	public void ShowBaiduPause() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("method", "pause_game");
			jo.put("action", SDK_PAYEND_ACTION);
			Sdk.req(jo.toString());
		} catch (Exception e) {}
	}
	
	@Override
	public void get_payscreen_a() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("method", "get_config_new");
			jo.put("action", SDK_PAYEND_ACTION);
			Sdk.req(jo.toString());
		} catch (Exception e) {}
	}
	
	/**
	 * Empty until a get_config_new reply arrives; then it holds either the built-in config below
	 * or the reply's payid_config string.
	 */
	public static String funcJsonStr = "";

	public void get_support() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("method", "get_support");
			jo.put("action", SDK_PAYEND_ACTION);
			Sdk.req(jo.toString());
		} catch (Exception e) {}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onDestroy() {
		Sdk.close();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Sdk.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		isPause = true;
		Sdk.onPause();
	}

	@Override
	public void onResume() {
		isPause = false;
		Sdk.onResume();
	}

	@Override
	public void pay(IPayListener iPayListener) {

		// Stored in PayBase's static field so that PayResult, run later on a worker thread,
		// reaches this listener.
		PaySDKHX.iPayListener = iPayListener;
		if (EvmeNexPay.CURRENTPAYBEAN == null) {
			iPayListener.payError(null, "");
		}else {


			EvmeNexUtils.Debug_e(TAG,"------------PaySDKHX.pay   a1:"+EvmeNexPay.CURRENTPAYBEAN.getPayIDForYD()+" a2:"+Integer.parseInt(EvmeNexPay.CURRENTPAYBEAN.getPayPrice())+" a3:"+SDK_PAYEND_ACTION+" a4:"+EvmeNexPay.CURRENTPAYBEAN.getPayName());
			// The YD code is sent whatever the carrier, the name fills both the fourth and fifth
			// arguments, and a non-integer price throws NumberFormatException out of pay. For the
			// "600" catalog entry this becomes Sdk.pay("2", 600, SDK_PAYEND_ACTION, name, name).
			Sdk.pay(EvmeNexPay.CURRENTPAYBEAN.getPayIDForYD(), Integer.parseInt(EvmeNexPay.CURRENTPAYBEAN.getPayPrice()), SDK_PAYEND_ACTION, EvmeNexPay.CURRENTPAYBEAN.getPayName(), EvmeNexPay.CURRENTPAYBEAN.getPayName());
		}
	}
	
	class ClientHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Replies carry a JSON string in obj. A what of 0 covers successful payments and info
			// replies; any other what handles only a failed pay_result.
			String jsonString = (String) msg.obj;
			EvmeNexUtils.Debug_e(TAG,"------------Billing5  what:"+msg.what+" obj:"+jsonString);
			if (msg.what==0) {
				try {
					JSONObject jo = new JSONObject(jsonString);
					String method = jo.getString("method");
					if ("pay_result".equals(method))
					{
						// 等待界面恢复后再回调支付结果
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (isPause) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								PayResult(true, "");
							}
						}).start();
					}
					else if ("get_support".equals(method)) {
						String data = jo.getString("data");
						// Substring checks on the data text: e.g. "login,exit_game" sets exit and
						// login support and leaves more_game false.
						isSupportExit = data.contains("exit_game");
						isSupportMore = data.contains("more_game");
						isSupportLogin = data.contains("login");
					}
					else if ("get_config_new".equals(method)) {
						JSONObject configData= new JSONObject(jo.getString("data"));
						if(configData!=null){								
							// A payscreen of "A" selects the built-in config string. Any other
							// value copies payid_config, and a missing key throws into the catch
							// below, leaving funcJsonStr unchanged.
							if ("A".equals(configData.getString("payscreen"))) {
								funcJsonStr="{\"gameconfig\":{\"complain\":0,\"Lottery\":0,\"CheckHack\":0,\"AndroidPush\":0},\"giftconfig\":[{\"paycode\":\"1\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"2\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"3\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"4\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"5\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"6\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"7\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"9\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"10\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"11\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}},{\"paycode\":\"17\",\"value\":{\"P0\":0,\"P1\":0,\"P2\":0,\"P3\":0,\"P4\":0,\"P5\":0,\"P6\":0}}]}";
							}
							else
								funcJsonStr = configData.getString("payid_config");
							EvmeNexUtils.Debug_e(TAG,"------------hxJson_payid_conig 4:"+funcJsonStr );

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					JSONObject jo = new JSONObject(jsonString);
					String method = jo.getString("method");
					if ("pay_result".equals(method))
					{
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (isPause) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Failures report an empty code, so the listener gets
								// payError(bean, "") and never the "-1" cancel code.
								PayResult(false, "");
							}
						}).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
