// Stand-in for the 360 game SDK's preference utility: saves pay flags in SharedPreferences.
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

public class SpUtils {
	public static void saveBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences("qihoo_pay", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
