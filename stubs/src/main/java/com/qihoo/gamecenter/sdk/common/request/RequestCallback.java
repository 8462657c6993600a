// Stand-in for the 360 game SDK's request callback: receives the body of a finished request.
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;

public interface RequestCallback {
	void onResult(String result, Context context);
}
