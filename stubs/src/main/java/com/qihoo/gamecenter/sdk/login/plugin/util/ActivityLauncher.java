// Stand-in for the 360 game SDK's ActivityLauncher: starts an SDK screen and calls back when it is done.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class ActivityLauncher {
	public static void launch(Activity activity, Intent intent, IDispatcherCallback callback) {
		intent.setClass(activity, ContainerActivity.class);
		ContainerActivity.onDone = callback;
		activity.startActivity(intent);
	}
}
