// Stand-in for the eq4096 pay SDK's answer path: hands a plugin's answer to the client's Handler.
package com.eq4096.up.core;

import android.os.Handler;

import com.eq4096.up.debug.debug;

public class service_callback {
	/** what is code (0 success, else failure), obj the answer's JSON; a null reply is dropped. */
	public static void callback(Object reply, String json, int code) {
		debug.out("answer " + code + ": " + json);
		if (reply instanceof Handler) {
			((Handler) reply).obtainMessage(code, json).sendToTarget();
		}
	}
}
