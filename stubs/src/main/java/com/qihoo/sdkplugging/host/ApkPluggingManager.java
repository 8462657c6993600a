// Stand-in for the 360 game SDK's plugin host manager: holds the real-name policy code.
package com.qihoo.sdkplugging.host;

public class ApkPluggingManager {
	public static int paySMZcode = 0;

	private static final ApkPluggingManager INSTANCE = new ApkPluggingManager();

	private ApkPluggingManager() {
	}

	public static ApkPluggingManager getInstance() {
		return INSTANCE;
	}

	public int getPaySMZcode() {
		return paySMZcode;
	}
}
