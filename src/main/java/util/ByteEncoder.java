/*
 * Single static helper that packs arbitrary bytes into 7-bit ones.
 */
package util;

public class ByteEncoder {
    /**
     * Spreads bytes over 7-bit ones for the link: each group of up to seven bytes follows a byte
     * holding their top bits (bit i for the i-th byte of the group).
     */
    public static byte[] encode(byte[] bs) {
        // One head byte per started group of seven: 8 bytes give 8 + 14 / 7 = 10, and {0x80, 0x01}
        // encodes to {0x01, 0x00, 0x01}. Heads use only bits 0 to 6, so every output byte stays
        // below 0x80.
        byte[] out = new byte[bs.length + (bs.length + 6) / 7];
        int index = 0;
        for (int i = 0; i < bs.length; i += 7) {
            int head = index++;
            for (int j = i; j < i + 7 && j < bs.length; j++) {
                out[head] |= (byte) (((bs[j] >> 7) & 1) << (j - i));
                out[index++] = (byte) (bs[j] & 0x7F);
            }
        }
        return out;
    }
}
