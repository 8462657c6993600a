// Stand-in for the 360 game SDK's hook logger: passes lines to android.util.Log.
package com.qihoo.gamecenter.sdk.hook;

import android.util.Log;

public class HookLogger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
