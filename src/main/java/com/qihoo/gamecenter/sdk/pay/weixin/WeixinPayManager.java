/*
 * Runs one payment attempt: startPay checks that a given app package is installed, shows a loading
 * dialog, sends an order request through OrderRequestTask, and turns the server's JSON reply into
 * a PayStatus on the caller's PayCallback. When the order succeeds, the paydata JSON goes to
 * startWeixinPay, which picks a channel from channel_type. The channel is either the IAppPay SDK,
 * whose result comes back through iappPayCallback and is RSA-verified before success is reported,
 * a Heepay activity started for result, or a web page opened in a container activity. startPay
 * sets activity, payCallback and orderId, and the later callbacks read them, so startPay has to
 * run first.
 */
package com.qihoo.gamecenter.sdk.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.resource.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.tips.PayTips;
import com.qihoo.gamecenter.sdk.common.utils.SpUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtils;
import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.utils.LogUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.callback.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.utils.PayLog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayManager {
	private static final String TAG = "QiHooPayWeixin";
    private Activity activity;
    private PayCallback payCallback;
	boolean paying = false;
	/**
	 * Filled from order_id in the order reply. It is reported with SUCCESS after IAppPay
	 * verification and with ONGOING for the Heepay channels. It stays null until the first reply
	 * arrives.
	 */
	String orderId = null;
	String orderPayData;
 
  //爱贝支付结果回调
	IPayResultCallback iappPayCallback = new IPayResultCallback() {
		// A requestcode of 0 goes through signature verification before success is reported. Any
		// other code is reported as a failure carrying the SDK's resultInfo. Logging happens only
		// after the caller has been notified.
		@Override
		public void onPayResult(int requestcode, String signvalue,String resultInfo) {
			switch (requestcode) {
			case 0: {
				handleSign(signvalue);
				break;
			}
			default: {
				handleFailure(requestcode, resultInfo);
				break;
			}
			}
			PayLog.i(TAG, "requestCode:"+requestcode+",signvalue:"+signvalue+",resultInfo:"+resultInfo);

		}
		// Even when the SDK reports code 0, an empty sign string is treated as a failure. Any
		// exception thrown while parsing or verifying leaves isSuccess false, so it is reported
		// the same way as a bad signature.
		private void handleSign(String signvalue){
			boolean isSuccess = false;
			PayLog.d(TAG, "sign = " + signvalue);
			if (TextUtils.isEmpty(signvalue)) {
				PayLog.i(TAG,"pay success,but it's signValue is null");
				if (payCallback != null){
	  				payCallback.onResult(PayStatus.FAILURE, "", ResourceStrings.get(ResourceStrings.Key.retry_for_recharge_order));
				}
			}else{
				// 验签
				try{
					isSuccess = verifySign(signvalue);
				}catch(Exception e){
				}
				if(isSuccess){
					PayTips.show(activity, "360sdk_pay_wxpay_success");
					if (payCallback != null){
        				payCallback.onResult(PayStatus.SUCCESS, orderId, "");
					}
				}else{ 
        			PayTips.show(activity, "360sdk_pay_wxpay_fail", PayTips.format("签名错误"));
					if (payCallback != null){
        				payCallback.onResult(PayStatus.FAILURE, "", ResourceStrings.get(ResourceStrings.Key.retry_for_recharge_order));
					}
        		}
			}
		}
		// Expects the string to hold transdata=, &sign= and &signtype= in that order. For example,
		// "transdata=a%3D1&sign=xyz&signtype=RSA" gives signIndex 15, transdata substring(10,15)
		// "a%3D1" decoded to "a=1", sign "xyz" and signType "RSA". If a marker is missing, indexOf
		// returns -1 and substring throws, which the caller treats as a failure.
		private boolean verifySign(String signvalue){
			boolean isSuccess = true;
			int signIndex = signvalue.indexOf("&sign=");
        	String transdata = signvalue.substring("transdata=".length(),signIndex );
        	transdata = URLDecoder.decode(transdata);
        	int signTypeIndex = signvalue.indexOf("&signtype=");
        	String sign = signvalue.substring(signIndex+"&sign=".length(),signTypeIndex);
        	sign = URLDecoder.decode(sign);
        	String signType = signvalue.substring(signTypeIndex+"&signtype=".length());
        		
            // RSA验签
            if(!signType.equals("RSA") || !RSAHelper.verify(transdata, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB", sign)){
            	// Reached when signtype is not exactly "RSA" or when RSAHelper rejects the decoded
            	// sign for transdata under the embedded public key.
            	PayLog.i(TAG, "wrong type ");
            	isSuccess = false;
            }
			return isSuccess;
		}
		// Passes resultInfo through unchanged, both as the on-screen tip and as the callback
		// message.
		private void handleFailure(int requestcode,String resultInfo){
			PayLog.i(TAG, "failure pay, callback cp errorinfo : "+requestcode+","+resultInfo);
			PayTips.show(activity, "360sdk_pay_wxpay_fail", PayTips.format(resultInfo));
			if (payCallback != null){
				payCallback.onResult(PayStatus.FAILURE, "", resultInfo);
			}
		}
	}; 
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
	 * only way this method returns false.
	 */
	private boolean isPackageInstalled(Context context, String packageName) { 
		boolean isInstalled = false; 
		// 获取packageManager 
		PackageManager packageManager = context.getPackageManager(); 
		try { 
			// 获取包名对应的packageInfo，没有则获取不到，抛出异常 
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES); 
			isInstalled = true; 
		} catch (PackageManager.NameNotFoundException e) { 
			isInstalled = false; 
		} 
		return isInstalled; 
	} 
	  /**
	   * 开始支付
	   */
	     public void startPay(Activity activity, String orderParams, PayCallback callback){
	    	 // These are stored before any other step because the asynchronous order callback and
	    	 // iappPayCallback read them later. A second call replaces them for any request still
	    	 // pending.
	    	 this.activity = activity;
	    	 this.payCallback = callback;
	    	 
	    	// payCallback is called here without a null check, so callers must pass a non-null
	    	// PayCallback. When the package is missing, no order request is sent.
	    	if(!isPackageInstalled(WeixinPayManager.this.activity, "com.tencent.mm")) {
	    		ToastUtils.showToast(WeixinPayManager.this.activity, "您需要先安装微信", Gravity.BOTTOM);
	  			payCallback.onResult(PayStatus.FAILURE, "", "请先安装微信");
	    	}else {
	    		//显示当前等待界面
	    		PayComponent.INSTANCE.showLoading(WeixinPayManager.this.activity, ResourceStrings.get(ResourceStrings.Key.pay_on_going));
	    		
				// The reply arrives in onResponse. The loading dialog is dismissed first on every
				// path.
				new OrderRequestTask(WeixinPayManager.this.activity, new JsonCallback() {
					@Override
					public void onResponse(int errCode, String errMsg, JSONObject json) {
						//关闭当前等待界面
		        		PayComponent.INSTANCE.dismissLoading();
		        		HookLogger.log("jw","json:"+json);
		        		// A non-zero errCode means the request itself failed and is reported as
		        		// LOCERROR. The JSON body is not examined in that case.
		        		if (errCode != 0) {
		        			payCallback.onResult(PayStatus.LOCERROR, "", errMsg);
		        			PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(errMsg));
		        		} else if (json != null) {
		        			PayLog.i(TAG, "下单请求结果：" + json.toString());
		    	        	String resultJson=json.toString();
		    	        	// These are text searches on the serialized JSON, so a key or value
		    	        	// containing "paydata" or "code" matches. The paydata/code shape is
		    	        	// tested before the error_code shape.
		    	        	if (resultJson.indexOf("paydata") >= 0 && resultJson.indexOf("code") >= 0) {
		    	        		String code = json.optString("code");
		    		    		String paydata = json.optString("paydata");
		    		    		orderId = json.optString("order_id");
		    		    		// orderId is assigned before this test, so even a failed order
		    		    		// reply leaves any returned order_id stored.
		    		    		if ("S".equals(code) && !TextUtils.isEmpty(paydata)) {
		    	    	        	PayLog.i(TAG, "下单成功：准备调用微信支付");
		    		    			orderPayData=paydata;
		    		    			startWeixinPay(paydata);
		    		    		} else {
		    		    			PayLog.i(TAG, "下单失败：orderId="+orderId+"，paydata="+paydata);
		        					PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(paydata));
		        					// With no order_id the status is ORDER_FAILURE with a generic
		        					// message. Otherwise it is FAILURE with paydata as the
		        					// message.
		        					payCallback.onResult(TextUtils.isEmpty(orderId)? PayStatus.ORDER_FAILURE: PayStatus.FAILURE, "", TextUtils.isEmpty(orderId)? ResourceStrings.get(ResourceStrings.Key.order_num_achieve_fail): paydata);
		    		    		}
		    	        	} else if (resultJson.indexOf("error_code") >= 0) {
			    	        	// Defaults to Integer.MAX_VALUE when error_code is missing or not
			    	        	// numeric, which lands in the default case below.
			    	        	int orderErrorCode = json.optInt("error_code", Integer.MAX_VALUE);
			    		        String errorInfo = json.optString("error");
			    	        	// error_code 0 with an order_id counts as already paid, so SUCCESS
			    	        	// is reported and no payment channel is started.
			    	        	if (orderErrorCode == 0) {	//第一次下单，不需要再调用第三方支付了。已经支付成功
		    	        			orderId = json.optString("order_id");
		    		        		if (!TextUtils.isEmpty(orderId)) {
		    	    	        		PayLog.i(TAG, "下单成功：不必调用");
		    		        			payCallback.onResult(PayStatus.SUCCESS, orderId, "");
		    			        	} else {
		    		    			PayLog.i(TAG, "下单失败：errCode=0,orderId="+orderId+"errMsg:"+errorInfo);
		    		    			PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(orderErrorCode+":"+errorInfo));
		    			        		payCallback.onResult(TextUtils.isEmpty(orderId)? PayStatus.ORDER_FAILURE: PayStatus.FAILURE, "", TextUtils.isEmpty(orderId)? ResourceStrings.get(ResourceStrings.Key.order_num_achieve_fail): errorInfo);
		    			        	}
			    	        	} else {
				        			PayLog.i(TAG, "下单失败");
			    	        		PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(orderErrorCode+":"+errorInfo));
				    		        // 400 and 4009909 map to ORDER_FAILURE, 4010201 and 4010202 to
				    		        // TOKEN_INVALID, and 4009911 through 4009914 to QT_INVALID.
				    		        // Every other code becomes ORDER_FAILURE carrying the server's
				    		        // error text.
				    		        switch (orderErrorCode) {
				    		        	case 400:
				    		        	case 4009909:
				    		        		payCallback.onResult(PayStatus.ORDER_FAILURE, "", json.optString("error"));
				    		        		break;
				    		        	case 4010201:
				    		        	case 4010202:
				    		        		payCallback.onResult(PayStatus.TOKEN_INVALID, "","登录已失效,请重新登录");
				    		        		break;
				    		        	case 4009911:
				    		        	case 4009912:
						        		case 4009914:
						        		case 4009913:
				    		        		payCallback.onResult(PayStatus.QT_INVALID, "","登录已失效,请重新登录");
				    		        		break;
			    	                default:
			    		        		payCallback.onResult(PayStatus.ORDER_FAILURE, "", errorInfo);
			    	                	break;
				    		        }
			    	        	}
		    	        	} else {
		        				// The reply had neither recognized shape and is reported as
		        				// ORDER_FAILURE with an empty message.
		        				PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(""));
		        				payCallback.onResult(PayStatus.ORDER_FAILURE, "", "");
		    	        	}
		        		} else {
		        			// errCode was 0 but no JSON came back.
		        			PayLog.i(TAG, "下单失败");
		        			PayTips.show(WeixinPayManager.this.activity, "360sdk_pay_wxpay_fail", PayTips.format(""));
		        			payCallback.onResult(PayStatus.ORDER_FAILURE, "", "");
		        		}
					}
				}).execute(orderParams);
	    	}
	 
	    	
	    }
   
	/**
	 * If orderInfo is malformed JSON, the error is logged and all four fields stay "". An empty
	 * channelType then sends the payment to IAppPay with an empty transid.
	 */
	public void startWeixinPay(String orderInfo){
		PayLog.i(TAG, "调用微信支付接口+orderInfo:"+orderInfo);
		String transactionId = "";
		String inner_trade_code = "";
		String channelType = "";
		String url = "";
		
		try {
			JSONObject jsonObject = new JSONObject(orderInfo);
			if (jsonObject != null){
				transactionId = jsonObject.optString("bank_trade_code");
				inner_trade_code = jsonObject.optString("inner_trade_code");
				channelType = jsonObject.optString("channel_type");
				url = jsonObject.optString("url");			
			}

		} catch (JSONException e) {
			PayLog.e(TAG, e.toString());
		}
		// Only transid and appid go to IAppPay. inner_trade_code and url are used only by the
		// Heepay channels.
		String transData = "transid=" + transactionId + "&appid=YOUR_IAPPPAY_APP_ID";
		
		// A non-empty channel_type other than the three listed starts no payment and triggers no
		// callback.
		if (!TextUtils.isEmpty(channelType))
		{
			if (channelType.equals("IPAY_WEIXIN")) {
		        PayComponent.INSTANCE.dismissLoading();
				// The loading dialog is dismissed before the SDK opens its own screens. The result
				// returns through iappPayCallback.
				IAppPay.startPay(activity,transData,iappPayCallback, 403);
			} else if (channelType.equals("HEEPAY_WEIXIN"))
			{
				// ONGOING is reported before the activity launches, and this class reports no
				// final status for this channel.
				payCallback.onResult(PayStatus.ONGOING, orderId, "支付进行中" + "HEEPAY_WEIXIN");
				startHeepayActivity(transactionId, inner_trade_code);
			} else if (channelType.equals("HEEPAY_WEIXIN_WAP"))
			{
				payCallback.onResult(PayStatus.ONGOING, orderId, "支付进行中" + "HEEPAY_WEIXIN");
				
				// The orientation is read from the current configuration and passed on as the
				// screen_orientation extra.
				boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				// Records under the key weixin_wap_pay that a web payment was started. An empty
				// url still leaves ONGOING reported, but nothing opens.
				SpUtils.saveBoolean(activity, "weixin_wap_pay", true);	
				if (!TextUtils.isEmpty(url)) {
					openWebPay(activity, landscape, url);
				}				
			}						
		}
		else 
		{
			IAppPay.startPay(activity,transData,iappPayCallback, 403);
		}

	}
	/**
	 * NetworkUtils.init runs before the availability check. Without a network, only a toast is
	 * shown. ContainerActivity is looked up by name and launched inside the calling app's own
	 * package. Class.forName throws instead of returning null, so a missing class ends in the
	 * catch block and is logged.
	 */
	public static void openWebPay(Activity activity, 
			boolean landscape, String url) {
		NetworkUtils.init(activity);
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtils.show(activity, LoginStrings.getString(LoginStrings.StringKey.network_not_connected));
		} else {
			try {
				Class<?> cls = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				if (cls != null) {
					Intent intent = new Intent();
					intent.putExtra("function_code", 263);
					intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
					intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
					intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
					intent.putExtra("screen_orientation", landscape);
					intent.putExtra("is_in_sdk_call", true);
					intent.setClassName(activity.getPackageName(), cls.getName());
					activity.startActivity(intent);
				}
			} catch (Exception e) {
				LogUtils.error(TAG, "", e);
			}
		}
	}
	

	/**
	 * Packs tid as the transaction id, aid as Integer.parseInt("0000000"), which is 0, and bn as
	 * the inner trade code. WelcomeActivity is then started for result on the stored activity.
	 */
	private void startHeepayActivity(String transactionId, String bn) {

		Bundle localBundle = new Bundle();
		localBundle.putString("tid", transactionId);
		localBundle.putInt("aid",Integer.parseInt("0000000"));
		localBundle.putString("bn", bn);
		this.activity.startActivityForResult(new Intent(this.activity, WelcomeActivity.class).putExtras(localBundle), 262144);
	}
		
}
