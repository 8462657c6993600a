// Stand-in for the eq4096 pay SDK's service state: the SDK config and the client that gets the answers.
package com.eq4096.up.core;

import org.json.JSONObject;

public class service {
	public static service pthis;
	public static Object client;
	public JSONObject config;

	public service(JSONObject config) {
		this.config = config;
	}
}
