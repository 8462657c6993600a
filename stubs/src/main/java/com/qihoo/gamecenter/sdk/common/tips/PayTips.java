// Stand-in for the 360 game SDK's pay tips: toasts a tip key with its arguments.
package com.qihoo.gamecenter.sdk.common.tips;

import android.app.Activity;
import android.widget.Toast;

public class PayTips {
	public static void show(Activity activity, String key, String... args) {
		String text = args.length == 0 ? key : key + " " + String.join(" ", args);
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public static String format(String msg) {
		return msg == null ? "" : msg;
	}
}
