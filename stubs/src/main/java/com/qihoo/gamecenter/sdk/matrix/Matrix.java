// Stand-in for the 360 game SDK's Matrix (sign-in, billing, exit screen). It does not rebuild the service:
// sign-in signs in a local account, billing answers unpaid unless a test sets it paid, the exit screen
// answers quit unless told otherwise; each screen is started as an intent so that a run can read it.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.UUID;

public class Matrix {
	private static final String TAG = "Matrix";
	/** error_code of the pay screen: -1 (not paid) until a test sets 0. */
	public static int payErrorCode = -1;
	/** which of the exit screen: 0 cancel, 2 quit. */
	public static int exitWhich = 2;
	/** The qid that sign-in signs in; a sign-in with none is cancelled (errno -1). */
	public static String account = "3600001";

	public static void setActivity(Activity act, CPCallBackMgr.MatrixCallBack callBack) {
		Log.d(TAG, "setActivity " + act);
	}

	/** Sign-in (function_code 257). */
	public static void execute(Activity act, Intent intent, IDispatcherCallback callback) {
		if (account == null) {
			callback.onFinished("{\"errno\":-1,\"data\":null}");
			return;
		}
		String token = UUID.randomUUID().toString();
		LoginInfo.set(account, token, UUID.randomUUID().toString());
		callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
	}

	/** Pay (function_code 1025) and exit (2050) screens. */
	public static void invokeActivity(Activity act, Intent intent, IDispatcherCallback callback) {
		act.startActivity(intent);
		if (intent.getIntExtra("function_code", 0) == 2050) {
			callback.onFinished("{\"which\":" + exitWhich + "}");
		} else {
			callback.onFinished("{\"error_code\":" + payErrorCode + "}");
		}
	}

	public static void statEventInfo(Context context, HashMap<String, Object> eventParams) {
		Log.d(TAG, "statEventInfo " + eventParams);
	}

	public static void destroy(Activity act) {
		Log.d(TAG, "destroy " + act);
	}
}
