// Stand-in for the 360 game SDK's log utility: passes debug lines to android.util.Log.
package com.qihoo.gamecenter.sdk.common.log;

import android.util.Log;

public class LogUtil {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
