// Stand-in for the 360 game SDK's ContainerActivity: the SDK screen that the intents name; when a screen
// started through ActivityLauncher is done (finished), its caller is called back.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class ContainerActivity extends Activity {
	public static IDispatcherCallback onDone;

	@Override
	public void finish() {
		super.finish();
		IDispatcherCallback callback = onDone;
		onDone = null;
		if (callback != null) {
			callback.onFinished("{\"errno\":0}");
		}
	}
}
