// Stand-in for the 360 game SDK's login log utility: passes errors to android.util.Log.
package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.util.Log;

public class LogUtils {
	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
