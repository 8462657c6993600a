// Stand-in for the 360 game SDK's pay status codes: the values handed to PayCallback.
package com.qihoo.gamecenter.sdk.pay.callback;

public class PayStatus {
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int LOCERROR = 2;
	public static final int ONGOING = 3;
	public static final int ORDER_FAILURE = 4;
	public static final int QT_INVALID = 5;
	public static final int TOKEN_INVALID = 6;
}
