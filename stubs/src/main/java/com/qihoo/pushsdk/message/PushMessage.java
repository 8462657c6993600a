// Stand-in for the 360 push SDK's message: one parsed push frame with its properties and payloads.
package com.qihoo.pushsdk.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessage {
	private final short version;
	private final short opCode;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final List<PushPayload> payloads = new ArrayList<PushPayload>();

	public PushMessage(short version, short opCode) {
		this.version = version;
		this.opCode = opCode;
	}

	public void putProperty(String key, String value) {
		properties.put(key, value);
	}

	public void addPayload(PushPayload payload) {
		payloads.add(payload);
	}

	public short getVersion() {
		return version;
	}

	public short getOpCode() {
		return opCode;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public List<PushPayload> getPayloads() {
		return payloads;
	}
}
