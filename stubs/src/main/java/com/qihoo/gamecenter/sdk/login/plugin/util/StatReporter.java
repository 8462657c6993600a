// Stand-in for the 360 game SDK's stat reporter: writes each stat event to the log.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.util.Log;

public class StatReporter {
	private static final String TAG = "StatReporter";

	public static void report(Context context, int event) {
		Log.d(TAG, "report " + event);
	}

	public static void reportWithValue(Context context, int event, String value) {
		Log.d(TAG, "report " + event + " value " + value);
	}
}
