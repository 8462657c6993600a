// Stand-in for the 360 game SDK's LoginInfo: the account signed in through Matrix.
package com.qihoo.gamecenter.sdk.login.plugin.util;

public class LoginInfo {
	private static String qihooId;
	private static String authToken;
	private static String authorize;

	public static void set(String qihooId, String authToken, String authorize) {
		LoginInfo.qihooId = qihooId;
		LoginInfo.authToken = authToken;
		LoginInfo.authorize = authorize;
	}

	public static String getQihooId() {
		return qihooId;
	}

	public static String getAuthToken() {
		return authToken;
	}

	public static String getAuthorize() {
		return authorize;
	}
}
