/*
 * Singleton front end through which the game asks for purchases and passes Activity lifecycle
 * events to one PayBase channel. Construction reads the carrier type to pick a PayConfig.PayType,
 * and initPay then builds a PaySDKHX whatever that type is. Pay throttles requests, creates
 * ORDERID, looks up CURRENTPAYBEAN in a lazily built catalog and hands off to the channel.
 * PayBase.PayResult reads these public statics, and updates currentTime, when the result comes
 * back. getInstance must first be called with an Activity, and onDestroy drops the instance so the
 * next call builds a fresh one.
 */
package com.EvmeNex.Pay;

import android.app.Activity;
import android.content.Intent;

import com.EvmeNex.Utils.EvmeNexUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class EvmeNexPay {
	private static EvmeNexPay mEvmeNexPay;
	
	/**
	 * -1 matches no PayConfig constant, so the first comparison with PayConfig.PayType always
	 * triggers initPay.
	 */
	private static int initPayType=-1;
	
	private Activity gContext;
	
	public static long currentTime = 0;
	public static PayBean CURRENTPAYBEAN;
	public static String ORDERID;
	private PayBase payBase;
	private ArrayList<PayBean> payBeans;
	
	private static final String TAG = "EvmeNexPay";

	public static EvmeNexPay getInstance(Activity context) {
		if (mEvmeNexPay == null) {
			mEvmeNexPay = new EvmeNexPay(context);
		}
		return mEvmeNexPay;
	}
	
	public static final String Channel = "TestChannel";
	public static boolean PayCtrl = false;   //渠道支付开关控制
	
	
	private EvmeNexPay(Activity context){
		this.gContext=context;
		SetPayChannelID(0);
    }
	
	/**
	 * Maps the carrier to YD, LT or DX, with null treated as YD; any other value leaves PayType as
	 * it was. Because initPay turns every type into HX (0), a YD, LT or DX result always differs
	 * from initPayType afterwards and rebuilds the channel. For example, a second call on an LT
	 * device sets 2, sees 2 != 0 and creates a new PaySDKHX.
	 */
	public void SetPayChannelID(int payChannelID){
		EvmeNexUtils.MobileType mobileType = EvmeNexUtils.getInstance(gContext).GetMobileType();
		EvmeNexUtils.Debug_e(TAG, String.valueOf(mobileType));
		if (mobileType == null || mobileType.equals(EvmeNexUtils.MobileType.MOBILE_TYPE_YD)) {
			PayConfig.PayType = PayConfig.YD;
		} else if (mobileType.equals(EvmeNexUtils.MobileType.MOBILE_TYPE_LT)) {
			PayConfig.PayType = PayConfig.LT;
		} else if (mobileType.equals(EvmeNexUtils.MobileType.MOBILE_TYPE_DX)) {
			PayConfig.PayType = PayConfig.DX;
		}
		
		if (payBase == null || initPayType != PayConfig.PayType) {
			initPay(PayConfig.PayType);	
		}
		
	}
	
	/** 初始化渠道；除HX外的类型都回退到HX
	 */
	public void initPay(int payType) {
		
		// Every branch builds PaySDKHX; the default also resets PayConfig.PayType to HX, so HX is
		// what gets recorded in initPayType.
		switch (payType) {
		case PayConfig.HX:
			payBase = new PaySDKHX(this.gContext);
			break;
		default:
			PayConfig.PayType=PayConfig.HX;
			payBase = new PaySDKHX(this.gContext);
			break;
		}
		initPayType=PayConfig.PayType;
	
	}


	
	/** 支付
	 * @param payId 道具ID
	 * @param iPayListener
	 */
	public void Pay(String payId,IPayListener iPayListener) {
		// Requests 3000 ms or less apart are refused with payError(null, ""). PayBase.PayResult
		// also resets currentTime, so the window restarts when a result arrives. E.g. a call at
		// 10000 ms and another at 12500 ms give 2500, which is not above 3000, so the second is
		// refused.
		if ((System.currentTimeMillis() - currentTime) > 3000) {
			currentTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Fourteen timestamp digits followed by nextInt(89999)+10000, a value from 10000 to
			// 99998, so the ID is 19 characters long.
			ORDERID = sdf.format(new Date())+(new Random().nextInt(89999)+10000);
			// Assigned before the null check, so an unknown payId leaves CURRENTPAYBEAN null for
			// later callbacks.
			CURRENTPAYBEAN = GetPayBeanByPayID(payId);
			if (CURRENTPAYBEAN == null) {
				iPayListener.payError(null, "");
				return;
			}
			
			if (payBase == null || initPayType != PayConfig.PayType) {
				initPay(PayConfig.PayType);
			}
			payBase.pay(iPayListener);
		} else {
			iPayListener.payError(null, "");
		}
	}

	/** 退出游戏
	 */
	public void Exit() {
		payBase.Exit();
	}
	/** 更多游戏
	 */
	public void More() {
		payBase.More();
	}
	
	public void ShowBaiduPause() {
		payBase.ShowBaiduPause();
	}

	public int isMusicEnabled() {
		return payBase.isMusicEnabled();
	}
	
	public void get_payscreen_a()
	{
		payBase.get_payscreen_a();
	}
	/** 登陆
	 */
	public void login(ILoginListener iLoginListener) {
		// Reports success at once; loginError is never called here.
		iLoginListener.loginSuccess();
	}
	
	public void onPause() {
		payBase.onPause();
	}
	public void onResume() {
		payBase.onResume();
	}
	public void onDestroy() {
		payBase.onDestroy();
		// Clearing the singleton lets getInstance build a new one for a new Activity; the static
		// order fields keep their values.
		mEvmeNexPay = null;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		payBase.onActivityResult(requestCode, resultCode, data);
	}
	public void onNewIntent(Intent intent){
		payBase.onNewIntent(intent);
	}
	
	
	private void InitPayData() {
		payBeans = new ArrayList<PayBean>();

		
		int mobileOffset = 0; 
		// IDs are offset by carrier: 0 for YD, 100 for LT, 200 for DX, and 100 for anything else
		// including null, unlike SetPayChannelID, which treats null as YD.
		if(EvmeNexUtils.MobileType.MOBILE_TYPE_YD.equals(EvmeNexUtils.getInstance(gContext).GetMobileType())){
			mobileOffset = 0; //移动
		}else if(EvmeNexUtils.MobileType.MOBILE_TYPE_LT.equals(EvmeNexUtils.getInstance(gContext).GetMobileType())){
			mobileOffset = 100; //联通
		}else if(EvmeNexUtils.MobileType.MOBILE_TYPE_DX.equals(EvmeNexUtils.getInstance(gContext).GetMobileType())){
			mobileOffset = 200; //电信
		}else{
			mobileOffset = 100; //联通
		}
		

		// Arguments are payID, name, price, YD code, LT code, DX code and repeatPay; e.g. on a DX
		// device this entry gets payID 200+112 = "312".
		payBeans.add(new PayBean((mobileOffset+ 112)+"", "大头新手礼包", "10", "1", "001", "TOOL1", false));
		payBeans.add(new PayBean((mobileOffset+ 124)+"", "至尊VIP", "600", "2", "002", "TOOL2", true));
		payBeans.add(new PayBean((mobileOffset+ 120)+"", "棉花糖", "1200", "3", "003","TOOL3", true));
		payBeans.add(new PayBean((mobileOffset+ 123)+"", "黄金武器套装", "2000", "4", "004", "TOOL4", true));
		payBeans.add(new PayBean((mobileOffset+ 114)+"", "首充礼包", "2000", "5", "005", "TOOL5", true));
		payBeans.add(new PayBean((mobileOffset+ 110)+"", "幸运复活", "10", "6", "006", "TOOL6", true));
		payBeans.add(new PayBean((mobileOffset+ 111)+"", "满血复活", "200", "7", "007", "TOOL7", true));
		payBeans.add(new PayBean((mobileOffset+ 128)+"", "雷霆礼包", "1", "8", "008", "TOOL8", true));
		payBeans.add(new PayBean((mobileOffset+ 126)+"", "尊享礼包", "1500", "9", "009", "TOOL9", true));
		payBeans.add(new PayBean((mobileOffset+ 127)+"", "半价特卖礼包", "3000", "10", "010", "TOOL10", true));
		payBeans.add(new PayBean((mobileOffset+ 121)+"", "战队经验礼包", "2000", "11", "011", "TOOL11", true));
		payBeans.add(new PayBean((mobileOffset+ 105)+"", "钻石500", "3000", "12", "012", "TOOL12", true));
		payBeans.add(new PayBean((mobileOffset+ 104)+"", "钻石300", "2000", "13", "013", "TOOL13", true));
		payBeans.add(new PayBean((mobileOffset+ 103)+"", "钻石160", "1200", "14", "014", "TOOL14", true));
		payBeans.add(new PayBean((mobileOffset+ 102)+"", "钻石70", "600", "15", "015", "TOOL15", true));
		payBeans.add(new PayBean((mobileOffset+ 101)+"", "钻石20", "200", "16", "016", "TOOL16", true));
		payBeans.add(new PayBean((mobileOffset+ 125)+"", "一键满级", "2000", "17", "017", "TOOL17", true));
	}
	
	public PayBean GetPayBeanByPayID(String payID){
		// The catalog is built on the first lookup and then kept, so its carrier offset is fixed
		// from then on. An ID from another carrier's range, such as "112" on an LT device, finds
		// no match and returns null.
		if (payBeans == null || payBeans.size() == 0) {
			InitPayData();
		}
		for(int i=0;i<payBeans.size();i++){
			PayBean tempBean = payBeans.get(i);
			EvmeNexUtils.Debug_e(TAG, "+++++++++++++++ GetPayBeanByPayID:"+null+" tempBean.getPayID():"+tempBean.getPayID()+" payID:"+payID);
			if(tempBean != null && tempBean.getPayID().equals(payID)){
				return tempBean;
			}
		}
		return null;
	}
}
