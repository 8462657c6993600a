/*
 * Abstract base that each payment channel extends. It supplies no-op lifecycle hooks, an Exit that
 * finishes the Activity, and PayResult, which turns a channel outcome into IPayListener callbacks
 * carrying EvmeNexPay.CURRENTPAYBEAN.
 */
package com.EvmeNex.Pay;

import android.app.Activity;
import android.content.Intent;

/**
 * 
 * 渠道支付的接口，集成于此接口的方法要加入此类中
 * 
 */
public abstract class PayBase {
	public Activity gContext ;
	public static final String CANCEL_FLAG = "cancel";
	/**
	 * Static, so only the listener from the latest pay call is kept, and every channel instance
	 * reports to it.
	 */
	public static IPayListener iPayListener;
	private static final String TAG = "PayBase";
	public int isMusicEnable;
	
	public PayBase(Activity context) {
		this.gContext=context;
		isMusicEnable = -1;
	}
	
	public int isMusicEnabled() {
		return isMusicEnable;
	}
	
	public void onPause() {}
	
	public void onResume() {}
	
	public void onNewIntent(Intent intent){}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	//回调计费
	protected void PayResult(boolean isSuccessful, int payResultErrorCode) {
		PayResult(isSuccessful, payResultErrorCode+"");
	}
	protected void PayResult(boolean isSuccessful, String payResultErrorCode) {
		// Restarting EvmeNexPay's 3000 ms throttle here makes the next request wait from the
		// result rather than from the request.
		EvmeNexPay.currentTime = System.currentTimeMillis();
		if (iPayListener == null) {
			return;
		}
		payResultErrorCode = payResultErrorCode==null? "" : payResultErrorCode;
		if (isSuccessful) {
			iPayListener.paySuccess(EvmeNexPay.CURRENTPAYBEAN);
		}else {
			// A "cancel" code is reported as "-1"; other codes, with null turned into "", pass
			// through unchanged.
			if (payResultErrorCode.equals(CANCEL_FLAG)) {
				iPayListener.payError(EvmeNexPay.CURRENTPAYBEAN, "-1");
			} else {
				iPayListener.payError(EvmeNexPay.CURRENTPAYBEAN, payResultErrorCode);
			}
		}
	}
	/**
	 * 进入更多游戏/游戏中心
	 */
	public void More() {}
	
	/** 
	 * 退出游戏
	 */
	public void Exit() {
		gContext.finish();
	}
	
	/**
	 * 弹出百度暂停条
	 */
	public void ShowBaiduPause(){}

	public void get_payscreen_a() {}
	//计费
	public abstract void pay(IPayListener iPayListener);
	public void onDestroy() {}
}
