package com.fenmedex.app.util.udp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PacketBuilderTest {

    /** Framing: tag, magic, length-prefixed data and user id, checksum nibbles, tail. */
    @Test
    public void buildsFramedPacketWithChecksumNibbles() {
        // CRC-8 over {01 41 01 42}, reflected polynomial 0xE0, worked bit by bit: 0xC9.
        byte[] expected = {4, 4, 4, 4, 4, 4, 4, 4, 5, 6, 7, 8,
                1, 0x41, 1, 0x42, 0x0C, 0x09, 9, 10, 11, 12};
        // Layout: eight 4s, then 5 6 7 8, length 1 and 0x41, length 1 and "B" (0x42), checksum
        // 0xC9 as high nibble 0x0C then low nibble 0x09, then the tail 9 10 11 12.
        assertArrayEquals(expected, PacketBuilder.buildPacket(new byte[]{0x41}, "B"));
    }

    @Test
    public void nullDataAndUserIdGiveEmptyFields() {
        // Checksum of {00 00}: the table's entry 0 twice, 0.
        byte[] expected = {4, 4, 4, 4, 4, 4, 4, 4, 5, 6, 7, 8, 0, 0, 0, 0, 9, 10, 11, 12};
        // Null data and a null user id become zero lengths with no bytes after them.
        assertArrayEquals(expected, PacketBuilder.buildPacket(null, null));
    }
}
