// Stand-in for the 360 push SDK's log: passes push log lines to android.util.Log.
package com.qihoo.pushsdk.log;

import android.util.Log;

public class PushLog {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
