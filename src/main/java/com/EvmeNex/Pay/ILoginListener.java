/*
 * Callbacks through which a login reports success or failure.
 */
package com.EvmeNex.Pay;

public interface ILoginListener {
	/** 回调为success状态
	 */
	public void loginSuccess();
	public void loginError();
}
