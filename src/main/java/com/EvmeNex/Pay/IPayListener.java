/*
 * Callback pair a payment uses to report success or failure.
 */
package com.EvmeNex.Pay;

public interface IPayListener {
	/** 回调为success状态
	 */
	public void paySuccess(PayBean payBean);
	public void payError(PayBean payBean, String msg);
}
