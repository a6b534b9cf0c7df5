package util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Decodes the fields of Cms50Device's packets. Packets start with their code, so fields start at
 * index 1.
 */
public class PacketDecoder {
    /**
     * The 27 samples of a 20-byte data packet (0xD2 or 0xD3). 27 samples do not fit the 19 bytes
     * after the code at 7 bits each, so they are read as one stream of the bytes' 7 data bits, low
     * bits first, and cut into samples of 4 bits.
     */
    public static short[] toShorts(byte[] bs) {
        short[] samples = new short[27];
        int bits = 0;
        int count = 0;
        int index = 1;
        for (int i = 0; i < samples.length; i++) {
            if (count < 4) {
                bits |= (bs[index++] & 0x7F) << count;
                count += 7;
            }
            samples[i] = (short) (bits & 0x0F);
            bits >>= 4;
            count -= 4;
        }
        return samples;
    }

    // Two digits at least: 7 -> "07", 2026 -> "2026"
    public static String padNumber(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    // 0xF9 packet: the serial in bytes 1 to 8, like the 0xCF packet
    public static String parseSerial(byte[] bs) {
        return SerialDecoder.decode(Arrays.copyOfRange(bs, 1, 9));
    }

    // 0xF2 packet: seven characters in bytes 1 to 7
    public static String parseInfo(byte[] bs) {
        return new String(bs, 1, 7, StandardCharsets.US_ASCII);
    }
}
