// Stand-in for the iapppay SDK's billing entry: answers each payment at once with the set result, unpaid by default.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
	private static int resultCode = 3;
	private static String resultSign = null;
	private static String resultInfo = "支付未完成";

	public static void setPayResult(int code, String signvalue, String info) {
		resultCode = code;
		resultSign = signvalue;
		resultInfo = info;
	}

	public static void startPay(Activity activity, String transData, IPayResultCallback cb, int waresId) {
		cb.onPayResult(resultCode, resultSign, resultInfo);
	}
}
