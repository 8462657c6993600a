// Stand-in for the 360 game SDK's login strings: gives the text for each login message key.
package com.qihoo.gamecenter.sdk.login.plugin;

public class LoginStrings {
	public enum StringKey {
		network_not_connected
	}

	public static String getString(StringKey key) {
		return "网络未连接，请检查网络设置";
	}
}
