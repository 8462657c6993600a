// Stand-in for the 360 game SDK's pay component: shows and dismisses the payment loading dialog.
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

public enum PayComponent {
	INSTANCE;

	private ProgressDialog dialog;

	public void showLoading(Activity activity, String msg) {
		dismissLoading();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.show();
	}

	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
