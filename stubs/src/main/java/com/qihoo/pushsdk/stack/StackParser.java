// Stand-in for the 360 push SDK's stack parser: turns bytes read from the push stream into messages.
package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.message.PushMessage;

import java.nio.ByteBuffer;
import java.util.List;

public interface StackParser {
	List<PushMessage> parse(ByteBuffer buffer, int readCnt);

	void reset();
}
