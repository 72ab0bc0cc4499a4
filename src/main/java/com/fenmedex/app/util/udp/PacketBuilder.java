package com.fenmedex.app.util.udp;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketBuilder {

    // lookup table for the 8-bit checksum
    private static final byte[] crcTable = {0, -111, -29, 114, 7, -106, -28, 117, 14, -97, -19, 124, 9, -104, -22, 123, 28,
            -115, -1, 110, 27, -118, -8, 105, 18, -125, -15, 96, 21, -124, -10, 103, 56, -87, -37, 74, 63, -82, -36, 77,
            54, -89, -43, 68, 49, -96, -46, 67, 36, -75, -57, 86, 35, -78, -64, 81, 42, -69, -55, 88, 45, -68, -50, 95,
            112, -31, -109, 2, 119, -26, -108, 5, 126, -17, -99, 12, 121, -24, -102, 11, 108, -3, -113, 30, 107, -6,
            -120, 25, 98, -13, -127, 16, 101, -12, -122, 23, 72, -39, -85, 58, 79, -34, -84, 61, 70, -41, -91, 52, 65,
            -48, -94, 51, 84, -59, -73, 38, 83, -62, -80, 33, 90, -53, -71, 40, 93, -52, -66, 47, -32, 113, 3, -110,
            -25, 118, 4, -107, -18, 127, 13, -100, -23, 120, 10, -101, -4, 109, 31, -114, -5, 106, 24, -119, -14, 99,
            17, -128, -11, 100, 22, -121, -40, 73, 59, -86, -33, 78, 60, -83, -42, 71, 53, -92, -47, 64, 50, -93, -60,
            85, 39, -74, -61, 82, 32, -79, -54, 91, 41, -72, -51, 92, 46, -65, -112, 1, 115, -30, -105, 6, 116, -27,
            -98, 15, 125, -20, -103, 8, 122, -21, -116, 29, 111, -2, -117, 26, 104, -7, -126, 19, 97, -16, -123, 20,
            102, -9, -88, 57, 75, -38, -81, 62, 76, -35, -90, 55, 69, -44, -95, 48, 66, -45, -76, 37, 87, -58, -77, 34,
            80, -63, -70, 43, 89, -56, -67, 44, 94, -49};

    /**
     * Computes the table-driven checksum of the first len bytes.
     *
     * @param bytes the bytes to check
     * @param len   number of bytes to include
     * @return the checksum
     */
    public static byte computeChecksum(byte bytes[], int len) {
        byte crc = 0x00;
        int index = 0;

        while (len != 0) {
            // Adding 256 and taking mod 256 turns the signed XOR result into a table index from 0
            // to 255.
            crc = crcTable[((bytes[index] ^ crc) + 256) % 256];
            index++;
            len--;
        }

        return crc;
    }

    /**
     * @param data   payload bytes, may be null
     * @param userId user id, may be null
     * @return byte[]
     */
    public static byte[] buildPacket(byte[] data, String userId) {
        // Fixed 1024-byte buffer: data plus userId bytes plus the 20 framing bytes must fit, or
        // put throws BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        for (int i = 0; i < 8; i++) {        //tag     8:04 04 04 04 04 04 04 04
            buffer.put((byte) 0x04);
        }

        buffer.put((byte) 0x05);
        buffer.put((byte) 0x06);
        buffer.put((byte) 0x07);
        buffer.put((byte) 0x08);

        //data[]
        int requestLimit = data == null ? 0 : data.length;
        // Length is stored in one byte, so lengths above 255 wrap, e.g. 300 is written as 44.
        buffer.put((byte) requestLimit);     // data length
        if (requestLimit != 0) {
            buffer.put(data); //data[]
        }

        //userId
        int userLen = userId == null ? 0 : userId.getBytes().length;
        buffer.put((byte) userLen);   // userId length
        if (userLen != 0) {
            buffer.put(userId.getBytes()); // userId
        }

        //CRC
        int pkcrcLen = buffer.position() - 12;
        buffer.position(12);   // checksum covers everything after the 12-byte header
        byte[] pktocrc = new byte[pkcrcLen];
        buffer.get(pktocrc);
        byte check = PacketBuilder.computeChecksum(pktocrc, pkcrcLen);
        // The checksum is sent as two bytes, each holding one nibble from 0 to 15.
        int checkh = (check & 0xF0) >> 4;   // high and low nibble
        int checkl = check & 0x0F;
        buffer.put((byte) checkh);
        buffer.put((byte) checkl);
        buffer.put((byte) 0x09);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0x0B);
        buffer.put((byte) 0x0C);

        // Flip so the copy covers only the bytes written, not the whole 1024.
        buffer.flip();
        byte[] newByte = new byte[buffer.remaining()];
        buffer.get(newByte);
        return newByte;
    }

}
