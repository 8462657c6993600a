// Stand-in for the 360 push SDK's account manager: adds the push account that account-sync keep-alive needs.
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.log.PushLog;

public class PushAccountManager {
	public static void addPushAccount(Context context) {
		try {
			CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
			String name = TextUtils.isEmpty(label) ? "push" : label.toString();
			AccountManager.get(context).addAccountExplicitly(new Account(name, context.getPackageName() + ".push"), null, null);
		} catch (Exception e) {
			PushLog.debug("PushAccountManager", "addPushAccount error, e=" + e.getMessage(), e);
		}
	}
}
