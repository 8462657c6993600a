// Stand-in for the 360 game SDK's pay log: passes pay log lines to android.util.Log.
package com.qihoo.gamecenter.sdk.pay.utils;

import android.util.Log;

public class PayLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
