// Stand-in for the 360 game SDK's JSON callback: receives the outcome of a JSON request.
package com.qihoo.gamecenter.sdk.common.net;

import org.json.JSONObject;

public interface JsonCallback {
	void onResponse(int errCode, String errMsg, JSONObject json);
}
