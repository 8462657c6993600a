/*
 * Rebuilds framed push messages from a byte stream that can arrive split across network reads.
 * parse hands each read to fillBuffer, which appends it to one static 5 MiB buffer shared by all
 * instances and rewinds to 0; parseBuffer then consumes whole frames from position 0 and compacts
 * leftovers so an incomplete frame waits for more bytes. A frame is a 4-byte header of version and
 * opcode, then for most opcodes a length-prefixed block of key:value properties and, for some, a
 * length-prefixed block of message entries. reset empties the shared buffer on a bad header, when
 * all bytes are consumed, on any exception and before an overflowing append.
 */
package com.qihoo.pushsdk.parser;

import android.text.TextUtils;

import com.qihoo.pushsdk.log.PushLog;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushPayload;
import com.qihoo.pushsdk.stack.StackParser;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushStackParserAgent implements StackParser {

    /**
     * 共享的接收缓冲区大小
     */
    private static final int MAX_BUFF_SIZE = 5 * 1024 * 1024;//5m

    /**
     * Its limit is the count of held bytes and its position the read point; limit 0 means empty.
     */
    private static ByteBuffer sharedBuffer;

    static {
        // This is allocated once per process, so 5 MiB stays resident. If the accumulated unparsed
        // bytes would exceed it, fillBuffer clears them first.
        sharedBuffer = ByteBuffer.allocate(MAX_BUFF_SIZE);
        sharedBuffer.limit(0);
    }

    private static final String TAG = "PushStackParserAgent";

    @Override
    public List<PushMessage> parse(ByteBuffer buffer, int readCnt) {
        ByteBuffer data = fillBuffer(buffer, readCnt);
        return parseBuffer(data);
    }

    /**
     * 从推送的流数据中解析出PushMessage的列表,包含PushPayload列表用于处理数据流中返回的响应
     *
     * @param buffer 由底层网络层接收的返回数据流
     * @return 返回可用的PushMessage对象
     */
    private List<PushMessage> parseBuffer(ByteBuffer buffer) {
        PushLog.debug(TAG, String.format("parser buffer limit:%d", buffer.limit()));
        List<PushMessage> retval = new ArrayList<PushMessage>();
        PushLog.debug(TAG, String.format("position:%d,length:%d",buffer.position(),buffer.limit()));
        try {
            String traceId = UUID.randomUUID().toString();
            // These carry one frame's header and property length from case 0 and case 4 into the
            // later cases, so the cases must run in position order.
            short version = 5, opCode = 0;
            int propLen = 0;
            PushMessage push = null;
            int loopCount = 0;
            // The switch keys on absolute position, so every frame must begin at position 0. After
            // each complete frame the remainder is compacted to the start of sharedBuffer, so the
            // next frame starts at 0 again and a partial frame waits there alone for the next read.
            // Layout: 0 holds version and opCode, 4 holds propLen, 6 holds the property text, and
            // after that comes the payload block.
            while (buffer.hasRemaining()) {
                loopCount++;
                PushLog.verbose(TAG, traceId + ": Loop again " + loopCount);
                switch (buffer.position()) {
                    // Example: bytes 00 05 00 01 give version 5 and opCode 1, a complete 4-byte
                    // frame; any other valid opCode leaves position at 4 for case 4.
                    case 0: {
                        if (buffer.remaining() < 4) {
                            return retval;
                        }
                        int position = buffer.position();
                        PushLog.verbose(TAG, String.format("[case 0]  [new message] begin position:%d,limit:%d", position, buffer.limit()));
                        version = buffer.getShort();
                        PushLog.verbose(TAG, "[case 0] position:" + buffer.position());
                        opCode = buffer.getShort();
                        push = new PushMessage(version, opCode);
                        PushLog.verbose(TAG, "[case 0] "+String.format("version:%d,opCode:%d", version, opCode));
                        // On a bad header the buffer is cleared and the exception is caught at the
                        // end of this method, so frames already added are still returned.
                        if (opCode < 0 || opCode > 20 || version != 5) {
                            reset();
                            throw new IllegalArgumentException(String.format("opCode:%d is incorrect", opCode));
                        }
                        if (opCode == 1) {
                            PushLog.debug(TAG, "[case 0] "+ String.format("opcode:%d,position:%d,opCode:%d", opCode, buffer.position(), opCode));
                            push.putProperty("op", String.valueOf(1));
                            retval.add(push);
                            if (buffer.hasRemaining()) {
                                // compact() drops the consumed bytes, so the next frame is read from
                                // position 0.
                                buffer.compact().flip();
                            } else {
                                // buffer is sharedBuffer, so reset empties it and hasRemaining
                                // ends the loop.
                                reset();
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (buffer.remaining() < 2) {
                            return retval;
                        }
                        // The mask reads the length unsigned, so bytes FF FF give 65535 instead of
                        // -1.
                        propLen = buffer.getShort() & 0xFFFF;
                        PushLog.debug(TAG, "[case 4] "+ String.format("proplen:%d,position:%d", propLen, buffer.position()));
                        break;
                    }
                    case 6: {
                        PushLog.debug(TAG, "[case 6] "+ String.format("position:%d,opCode:%d,proplen:%d,limit:%d", buffer.position(), opCode, propLen, buffer.limit()));
                        if (push == null) {
                            push = new PushMessage(version, opCode);
                        }
                        push.putProperty("op", String.valueOf(opCode));
                        // A zero length, or a body that has not fully arrived, ends
                        // the parse. Any properties not yet read are decoded again on the next
                        // call.
                        if (propLen <= 0 || buffer.remaining() < propLen) {
                            PushLog.debug(TAG, "[case 6] "+ String.format("proplen:%d,buffer.remaining():%d", propLen, buffer.remaining()));
                            return retval;
                        }

                        // Example: the text "id:12\nmode:on" gives properties id=12 and mode=on.
                        byte[] dst = new byte[propLen];
                        buffer.get(dst);
                        StringBuilder builder = new StringBuilder();
                        builder.append("propData:[");
                        for (byte b : dst) {
                            builder.append(b).append(",");
                        }
                        PushLog.verbose(TAG, "[case 6] "+ builder.append("]").toString());
                        String propContent = new String(dst, 0, propLen, "UTF-8");
                        PushLog.verbose(TAG, "[case 6] "+ "propContent : " + propContent + " system default charset:" + Charset.defaultCharset());
                        if (TextUtils.isEmpty(propContent)) {
                            PushLog.verbose(TAG, "[case 6] "+ "propContent is null !!!!!!!!");
                        }
                        String[] lines = propContent.split("\n");
                        for (int i = 0; i < lines.length; i++) {
                            String line;
                            try {
                                // line is only logged; the parsing below uses lines[i] itself.
                                line = new String(lines[i].getBytes(), "UTF-8");
                            } catch (Exception e) {
                                line = new String(lines[i].getBytes());
                            }
                            PushLog.verbose(TAG, "[case 6] "+ String.format("push message proprety:%s", line));
                            // Each line splits on every colon: "addr:host:80" keeps addr=host:80
                            // from its three parts, while a non-addr line with extra colons, such
                            // as "k:a:b", is dropped, as is a line with no colon.
                            String[] kv = lines[i].split(":");
                            if (kv[0].startsWith("addr")) {
                                if (kv.length == 3) {
                                    push.putProperty(kv[0], kv[1] + ":" + kv[2]);
                                }
                            } else if (kv.length == 2) {
                                push.putProperty(kv[0], kv[1]);
                            }
                        }
                        // Opcodes 6, 7, 9 and 4 end after their properties; any other opcode goes
                        // on to the payload block that starts right after them.
                        if (opCode == 6 || opCode == 7 || opCode == 9 || opCode == 4) {
                            retval.add(push);
                            if (push != null) {
                                if (buffer.hasRemaining()) {
                                    PushLog.debug(TAG, "[case 6] "+ "hasRemaining");
                                    buffer.compact().flip();
                                } else {
                                    reset();
                                }
                                break;
                            }
                        }
                        // The payload block needs at least its 4-byte length before the next pass
                        // reaches the default case.
                        if (buffer.remaining() < 4) {
                            return retval;
                        }
                        break;
                    }
                    default: {
                        // The default case is reached at position 6 + propLen, the start of the
                        // payload block.
                        if (buffer.position() < 6 || buffer.remaining() < 4) {
                            return retval;
                        }
                        // datalen counts the bytes of the entries; each entry is an 8-byte message
                        // id, a 4-byte app id, a 4-byte body size and then the body.
                        int datalen = buffer.getInt();
                        PushLog.verbose(TAG, "[case default] "+ String.format("position:%d,datalen:%d,remaining:%d", buffer.position(), datalen, buffer.remaining()));
                        // A zero datalen means an empty payload block: the frame ends here and push
                        // is added with no payloads.
                        if (datalen < 0 || buffer.remaining() < datalen) {
                            return retval;
                        }
                        int total = 0;
                        // Example: datalen 21 with one 5-byte body gives total 16 + 5 = 21, which
                        // ends the loop. A body size of zero or less, or a body not yet fully
                        // received, stops the loop with that entry's 16 header bytes already read.
                        while (buffer.remaining() > 16 && total < datalen) {
                            long message_id = buffer.getLong();
                            int app_id = buffer.getInt();
                            int body_size = buffer.getInt();
                            PushLog.verbose(TAG, "[case default] "+ String.format("messageid:%d,appid:%d,bodylen:%d,remaining:%d", message_id, app_id, body_size, buffer.remaining()));
                            total += 16 + body_size;
                            if (buffer.remaining() < body_size || body_size <= 0) {
                                break;
                            }
                            byte[] data = new byte[body_size];
                            buffer.get(data);
                            push.addPayload(new PushPayload(message_id, app_id, data));
                        }
                        // Bytes after the block are moved to position 0 and the loop reads them as
                        // the next frame.
                        if (buffer.hasRemaining()) {
                            PushLog.debug(TAG, "[case default] "+ "hasRemaining position:" + buffer.position());
                            buffer.compact().flip();
                            retval.add(push);
                        } else {
                            // With nothing left the buffer is emptied and push is returned with
                            // the frames before it.
                            if (push != null) {
                                reset();
                                retval.add(push);
                            }
                            return retval;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from the header check or from reading past the limit, clears the
            // buffer and returns what was parsed before it.
            PushLog.debug(TAG, e.getMessage(), e);
            reset();
        }
        return retval;
    }

    @Override
    public synchronized void reset() {
        sharedBuffer.position(0);
        sharedBuffer.limit(0);
    }

    /**
     * 把当前从网络层读取到的返回结果填入到缓冲区中
     *
     * @param buffer 当前从网络层读取到的返回结果
     * @param length 当前从网络层读取到的返回结果的字节数组长度
     * @return 合并后的结果
     */
    synchronized private ByteBuffer fillBuffer(ByteBuffer buffer, int length) {
        // Example: with 5,242,000 bytes held, a 1,000-byte read would exceed 5,242,880, so held
        // bytes are dropped and the read starts a fresh buffer.
        if (sharedBuffer.limit() + length > MAX_BUFF_SIZE) {
            reset();
        }
        // New bytes go after the held ones: position moves to the old limit and the limit grows by
        // length.
        sharedBuffer.position(sharedBuffer.limit());
        sharedBuffer.limit(sharedBuffer.limit() + length);
        // Bytes are copied from index 0 of the source's backing array, ignoring its position, so
        // the read must be array-backed and start at index 0.
        sharedBuffer.put(buffer.array(), 0, length);
        sharedBuffer.position(0);
        byte[] array = sharedBuffer.array();
        PushLog.verbose(TAG,"!===========================!");
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < sharedBuffer.limit(); i++)
            builder.append(array[i]+",");
        PushLog.verbose(TAG,builder.append("]").toString());
        PushLog.verbose(TAG,"!===========================!");
        return sharedBuffer;
    }

}
