// Stand-in for the 360 game SDK's resource strings: gives the text for each pay message key.
package com.qihoo.gamecenter.sdk.common.resource;

public class ResourceStrings {
	public enum Key {
		retry_for_recharge_order, pay_on_going, order_num_achieve_fail
	}

	public static String get(Key key) {
		switch (key) {
		case retry_for_recharge_order:
			return "支付失败，请重新充值";
		case pay_on_going:
			return "正在支付，请稍候...";
		default:
			return "获取订单号失败";
		}
	}
}
