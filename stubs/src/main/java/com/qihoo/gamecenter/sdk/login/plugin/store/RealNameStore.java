// Stand-in for the 360 game SDK's real-name store: keeps each user's verified flag and server status in SharedPreferences.
package com.qihoo.gamecenter.sdk.login.plugin.store;

import android.content.Context;
import android.content.SharedPreferences;

public class RealNameStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qihoo_realname", Context.MODE_PRIVATE);
	}

	public static boolean isRealNameVerified(Context context, String qid) {
		return prefs(context).getBoolean("verified_" + qid, false);
	}

	public static void setRealNameVerified(Context context, boolean verified, String qid) {
		prefs(context).edit().putBoolean("verified_" + qid, verified).commit();
	}

	public static void saveRealNameStatus(Context context, int status, String qid) {
		prefs(context).edit().putInt("status_" + qid, status).commit();
	}

	public static int getRealNameStatus(Context context, String qid) {
		return prefs(context).getInt("status_" + qid, 0);
	}

	public static boolean shouldPrompt(Context context, String qid) {
		return getRealNameStatus(context, qid) == 0;
	}
}
