// Stand-in for the 360 game SDK's pay callback: receives the outcome of a payment.
package com.qihoo.gamecenter.sdk.pay.callback;

public interface PayCallback {
	void onResult(int status, String orderId, String msg);
}
