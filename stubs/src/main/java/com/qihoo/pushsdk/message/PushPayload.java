// Stand-in for the 360 push SDK's payload: one message record parsed from a push frame.
package com.qihoo.pushsdk.message;

public class PushPayload {
	private final long messageId;
	private final int appId;
	private final byte[] body;

	public PushPayload(long messageId, int appId, byte[] body) {
		this.messageId = messageId;
		this.appId = appId;
		this.body = body;
	}

	public long getMessageId() {
		return messageId;
	}

	public int getAppId() {
		return appId;
	}

	public byte[] getBody() {
		return body;
	}
}
