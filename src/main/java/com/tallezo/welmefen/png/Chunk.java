package com.tallezo.welmefen.png;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/* Object for a single PNG chunk instance
 *
 * Note: Here we use this class to build the data array
 */
class Chunk {

    // chunk type followed by the chunk data
    ByteArrayOutputStream data = new ByteArrayOutputStream(4);

    /** Constructs a new Chunk
     *  @param type   Chunk Type 
     */
    Chunk(byte [] type) {
        // The buffer always starts with exactly four type bytes, so the type array must hold at
        // least four; write() relies on this when it subtracts 4 to get the data length.
        data.write(type, 0, 4);
    }

    /** Adds data to the Chunk
     *  @param buf    Input Buffer
     *  @param offset Offset in Input Buffer
     *  @param length Length of data
     */
    void add(byte [] buf, int offset, int length) {
        data.write(buf, offset, length);
    }

    /** Adds a byte array to the Chunk
     *  @param buf    Input Buffer
     */
    void add(byte [] buf) {
        add(buf, 0, buf.length);
    }

    /**
     * Overloads decide the byte count: a byte argument adds one byte, while an int argument adds
     * four big-endian bytes.
     */
    void add(byte b) {
        data.write(b);
    }

    void add(int i) {
	add(getBytes(i));
    }

    /** Writes the Chunk to the specified OutputStream
     *  @param out    Output stream (e.g. a file)
     */
    void write(OutputStream out) throws IOException {
        byte [] buf = data.toByteArray();
        // The length field counts only the data, not the type: an IHDR buffer of 17 bytes gives
        // length 13.
        int length = buf.length - 4;
        // create CRC for the type and data
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length field.
        crc.update(buf, 0, buf.length);
        // now write to the output stream
        out.write(getBytes(length));
        out.write(buf);
        // The cast keeps the low 32 bits of the CRC, which is all it uses.
        out.write(getBytes((int) crc.getValue()));
    }

    /** Private method to put int into byte array (big-endian)
     */
    private byte[] getBytes(int i) {
        // get bytes version of i
        byte b[] = new byte[4];
        // Most significant byte first, e.g. 0x01020304 gives 01 02 03 04.
        b[0] = (byte) ((i>>24) & 0xFF);
        b[1] = (byte) ((i>>16) & 0xFF);
        b[2] = (byte) ((i>>8) & 0xFF);
        b[3] = (byte) (i & 0xFF);
        return b;
    }
}
