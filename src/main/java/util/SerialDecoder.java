/*
 * Turns a byte array into a string, one US-ASCII character per byte.
 */
package util;

import java.nio.charset.StandardCharsets;

public class SerialDecoder {
    // Eight 7-bit characters
    public static String decode(byte[] bs) {
        return new String(bs, StandardCharsets.US_ASCII);
    }
}
