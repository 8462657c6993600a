// Stand-in for the iapppay SDK's pay result callback: receives the billing answer.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
