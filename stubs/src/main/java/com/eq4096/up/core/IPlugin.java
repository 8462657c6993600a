// Stand-in for the eq4096 pay SDK's plugin interface: what Sdk calls on each plugin that its config names.
package com.eq4096.up.core;

public interface IPlugin {
	String getInfo();

	void exec(String src, Object reply);

	void onPause(String src, Object reply);

	void onResume(String src, Object reply);

	void onDestroy(String src, Object reply);

	void onActivityResult(String src, Object reply);

	void onNewIntent(String src, Object reply);
}
