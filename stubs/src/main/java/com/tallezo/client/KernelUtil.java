package com.tallezo.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stands in for KernelUtil of the math engine's client library (outside code, not part of this
 * repository). It writes and reads the frames of the engine connection:
 *   [byte code][int length + 1, high byte first][text, one byte per char][byte 0]
 * The frame codes below are those both sides of the connection use (the client library and the
 * stand-in engine in com.tallezo.standin).
 */
public class KernelUtil {

    /** Runtime to engine, first frame on a client connection: "authcode\ncallbackstring". */
    public static final int HANDSHAKE = 1;
    /** Runtime to engine: interrupt the running computation (empty text). */
    public static final int INTERRUPT = 3;
    /** Runtime to engine: evaluate the text. */
    public static final int EVALUATE = 8;
    /** Runtime to engine: the maplet ended without a return value (text "0"). */
    public static final int SHUTDOWN = 9;
    /** Runtime to engine: the maplet ended; the text is its return XML. */
    public static final int SHUTDOWN_XML = 34;
    /** Engine to runtime: a stream event, text "NAME\nDOTM"; the runtime answers with STREAM_REPLY. */
    public static final int STREAM_EVENT = 40;
    /** Runtime to engine: the response an event carries back (empty when the listener set none). */
    public static final int STREAM_REPLY = 41;
    /** Engine to runtime: answer to HANDSHAKE, text "accepted\ncurrentdir". */
    public static final int HANDSHAKE_REPLY = 2;

    public static void writeByte(OutputStream out, int b) throws IOException {
        out.write(b);
    }

    public static void writeInt(OutputStream out, int i) throws IOException {
        out.write((i >>> 24) & 0xFF);
        out.write((i >>> 16) & 0xFF);
        out.write((i >>> 8) & 0xFF);
        out.write(i & 0xFF);
    }

    /** Writes the text one byte per char, then the terminating 0, and flushes the frame. */
    public static void writeText(OutputStream out, String s) throws IOException {
        byte[] b = new byte[s.length() + 1];
        for (int i = 0; i < s.length(); i++) {
            b[i] = (byte) s.charAt(i);
        }
        out.write(b);
        out.flush();
    }

    /** Writes a whole frame: code, length + 1, text. */
    public static void writeFrame(OutputStream out, int code, String text) throws IOException {
        writeByte(out, code);
        writeInt(out, text.length() + 1);
        writeText(out, text);
    }

    /**
     * Reads one frame; the code is returned in code[0]. Returns null at the end of the stream.
     */
    public static String readFrame(InputStream in, int[] code) throws IOException {
        int c = in.read();
        if (c < 0) {
            return null;
        }
        DataInputStream din = new DataInputStream(in);
        int n = din.readInt();
        byte[] b = new byte[n];
        din.readFully(b);
        code[0] = c;
        // the last byte is the terminator
        return new String(b, 0, Math.max(n - 1, 0), "ISO-8859-1");
    }
}
