/*
 * Static helpers that cut fields out of a packet, reusing FrameParser and SerialDecoder for the
 * sample and serial fields.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import parse.FrameParser;

/**
 * Decodes the fields of Cms50Device's packets. Packets start with their code, so fields start at
 * index 1.
 */
public class PacketDecoder {
    /**
     * The samples of a data packet (0xD2 or 0xD3), one per byte after the code as the SpO2
     * FrameParser reads them; Cms50Device takes 27 slots a packet, and the slots past the
     * packet's bytes stay 0.
     */
    public static short[] toShorts(byte[] bs) {
        // bs needs at least 20 bytes for FrameParser; copyOf fills slots 19 to 26 with zeros.
        return Arrays.copyOf(FrameParser.toShorts(bs), 27);
    }

    // Two digits at least: 7 -> "07", 2026 -> "2026"
    public static String padNumber(int n) {
        // Every n below 10 gets the leading zero, negatives included.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    // 0xF9 packet: the serial in bytes 1 to 8, like the 0xCF packet
    public static String parseSerial(byte[] bs) {
        // copyOfRange pads with zero bytes if bs ends before index 9.
        return SerialDecoder.decode(Arrays.copyOfRange(bs, 1, 9));
    }

    // 0xF2 packet: seven characters in bytes 1 to 7
    public static String parseInfo(byte[] bs) {
        return new String(bs, 1, 7, StandardCharsets.US_ASCII);
    }
}
