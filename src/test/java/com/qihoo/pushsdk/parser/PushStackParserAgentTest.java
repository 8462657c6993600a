/*
 * Feeds hand-built frames to PushStackParserAgent and checks the PushMessages it returns. frame()
 * writes three shorts (version, opcode, properties length), the UTF-8 "key:value" property lines,
 * an int payload-block length, then, for each body, a long message id from 100, int app id 7, int
 * body length and the bytes. parse() passes the real byte count with 8 spare zero bytes after it,
 * so the parser must read only the count it is given. The parser keeps unfinished bytes between
 * calls, which the split-frame cases rely on.
 */
package com.qihoo.pushsdk.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushPayload;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parser's buffer is shared: each test leaves it empty. */
@RunWith(RobolectricTestRunner.class)
public class PushStackParserAgentTest {
	private final PushStackParserAgent parser = new PushStackParserAgent();

	private static byte[] frame(int version, int opCode, String props, String... bodies) {
		byte[] p = props.getBytes(StandardCharsets.UTF_8);
		int datalen = 0;
		// Each payload has a 16-byte header (8 + 4 + 4) plus its body; length() counts characters,
		// which equals bytes only for the ASCII bodies used here.
		for (String b : bodies) datalen += 16 + b.length();
		// The 10 bytes are the three header shorts plus the int block length. For props "k:v" with
		// body "x" the frame is 10 + 3 + 17 = 30 bytes.
		ByteBuffer f = ByteBuffer.allocate(10 + p.length + datalen);
		f.putShort((short) version).putShort((short) opCode).putShort((short) p.length).put(p).putInt(datalen);
		for (int i = 0; i < bodies.length; i++) {
			f.putLong(100 + i).putInt(7).putInt(bodies[i].length()).put(bodies[i].getBytes(StandardCharsets.UTF_8));
		}
		return f.array();
	}

	private List<PushMessage> parse(byte[] bytes) {
		return parser.parse(ByteBuffer.wrap(Arrays.copyOf(bytes, bytes.length + 8)), bytes.length);
	}

	@Test
	public void parsesFrameIntoMessageWithPropertiesAndPayloads() {
		// The parser adds an "op" property holding the opcode. "addr" keeps everything after its
		// first colon, while the "bad" line with a second colon is dropped.
		List<PushMessage> out = parse(frame(5, 2, "addr:10.0.0.1:5222\nkey:v1\nbad:a:b", "hello", "world!"));

		assertEquals(1, out.size());
		PushMessage m = out.get(0);
		assertEquals(2, m.getOpCode());
		assertEquals("2", m.getProperty("op"));
		assertEquals("10.0.0.1:5222", m.getProperty("addr"));
		assertEquals("v1", m.getProperty("key"));
		assertNull(m.getProperty("bad"));
		assertEquals(2, m.getPayloads().size());
		PushPayload second = m.getPayloads().get(1);
		// The second body gets id 101 because frame() numbers bodies from 100.
		assertEquals(101, second.getMessageId());
		assertEquals(7, second.getAppId());
		assertArrayEquals("world!".getBytes(StandardCharsets.UTF_8), second.getBody());
	}

	@Test
	public void frameSplitOverTwoReadsIsReturnedOnceComplete() {
		byte[] f = frame(5, 3, "k:v", "payload-body");
		// Cutting 5 bytes off the end splits the last body. The first read must return nothing,
		// and the second completes the frame.
		int cut = f.length - 5;

		assertTrue(parse(Arrays.copyOfRange(f, 0, cut)).isEmpty());
		List<PushMessage> out = parse(Arrays.copyOfRange(f, cut, f.length));
		assertEquals(1, out.size());
		assertEquals("v", out.get(0).getProperty("k"));
		assertArrayEquals("payload-body".getBytes(StandardCharsets.UTF_8), out.get(0).getPayloads().get(0).getBody());

		// Complete frames followed by part of the next: each is returned once, the partial one waits alone.
		byte[] a = frame(5, 2, "user:alice", "one", "two");
		// Bob's opcode-6 frame is cut to 14 bytes (6 header bytes plus its 8 property bytes) with
		// no block length, and it must still parse. The trailing {0,5,0} starts a 4-byte version-5
		// opcode-1 frame that the next read's single byte completes.
		byte[] b = Arrays.copyOf(frame(5, 6, "user:bob"), 6 + "user:bob".length());
		byte[] read1 = ByteBuffer.allocate(a.length + b.length + 3).put(a).put(b).put(new byte[] {0, 5, 0}).array();
		List<PushMessage> first = parse(read1);
		assertEquals(2, first.size());
		assertEquals("alice", first.get(0).getProperty("user"));
		assertEquals(2, first.get(0).getPayloads().size());
		assertEquals("bob", first.get(1).getProperty("user"));
		List<PushMessage> second = parse(new byte[] {1});
		assertEquals(1, second.size());
		assertEquals(1, second.get(0).getOpCode());
	}

	@Test
	public void emptyPayloadBlockEndsItsFrame() {
		// A frame with no bodies has block length 0; it must yield a message with no payloads, and
		// parsing must go on to the next frame in the same read.
		byte[] empty = frame(5, 2, "k:v");
		byte[] next = frame(5, 3, "k:w", "x");
		List<PushMessage> out = parse(ByteBuffer.allocate(empty.length + next.length).put(empty).put(next).array());
		assertEquals(2, out.size());
		assertTrue(out.get(0).getPayloads().isEmpty());
		assertEquals("w", out.get(1).getProperty("k"));
		assertEquals(1, out.get(1).getPayloads().size());
	}

	@Test
	public void badVersionOrOpCodeGivesNothingAndResetsForA4ByteOpCode1Frame() {
		byte[] op1 = {0, 5, 0, 1};
		byte[] huge = frame(5, 2, "k:v");
		// Without bodies the block length is the frame's last 4 bytes, so this sets it to
		// Integer.MAX_VALUE; the frame must yield nothing.
		ByteBuffer.wrap(huge).putInt(huge.length - 4, Integer.MAX_VALUE);
		assertTrue(parse(huge).isEmpty());
		// unparsed bytes past the 5 MiB buffer clear it, as a bad frame does
		assertTrue(parse(new byte[5 * 1024 * 1024]).isEmpty());
		// Version 4 or opcode 21 yields nothing. The 4-byte opcode-1 frame after it then parses
		// alone, which shows the bad bytes were dropped instead of kept in front of it.
		for (byte[] bad : new byte[][] {frame(4, 2, "k:v", "x"), frame(5, 21, "k:v", "x")}) {
			assertTrue(parse(bad).isEmpty());
			List<PushMessage> out = parse(op1);
			assertEquals(1, out.size());
			assertEquals(1, out.get(0).getOpCode());
			assertEquals("1", out.get(0).getProperty("op"));
		}
	}
}
