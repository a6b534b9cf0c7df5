/*
 * Static decoders that turn one received frame into ints, strings or holder objects by reading
 * fixed byte offsets after the frame code. Wide values go through value(), which joins 7-bit
 * groups low first, and times go through time(), which formats six masked bytes. No method checks
 * the frame's length or code, so callers must pass a frame of the right kind and size.
 */
package parse;

import model.Spo2Data;
import model.WaveData;
import spo2bean.DayStepData;
import spo2bean.EcgData;
import spo2bean.PointSpO2Data;

/**
 * Reads the values out of the frames DeviceSession's reader collects, byte 0 being the frame's
 * code. Values wider than 7 bits come in 7-bit groups, low group first.
 */
public class FrameParser {

    /**
     * Joins `groups` 7-bit groups starting at `at`, with the highest-index group ending up
     * highest. For b[9] = 0x10, b[10] = 0x02 and groups 2, the loop gives 0x02 and then (0x02 <<
     * 7) | 0x10 = 272. Two groups reach at most 16383, three reach 2097151.
     */
    private static int value(byte[] b, int at, int groups) {
        int v = 0;
        for (int i = groups - 1; i >= 0; i--) {
            v = (v << 7) | (b[at + i] & 0x7F);
        }
        return v;
    }

    // Six bytes from at: year - 2000, month, day, hour, minute, second.
    private static String time(byte[] b, int at) {
        // The masks hold month to 15, day and hour to 31, and minute and second to 63, so the
        // result is always exactly 19 characters.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + (b[at] & 0x7F), b[at + 1] & 0x0F,
                b[at + 2] & 0x1F, b[at + 3] & 0x1F, b[at + 4] & 0x3F, b[at + 5] & 0x3F);
    }

    /** D2/D3 segment data: bytes 1..19 are one sample each. */
    public static short[] toShorts(byte[] b) {
        short[] samples = new short[19];
        for (int i = 0; i < samples.length; i++) {
            // & 0xFF reads the byte unsigned, so 0x90 gives 144 rather than -112; b needs at least
            // 20 bytes.
            samples[i] = (short) (b[i + 1] & 0xFF);
        }
        return samples;
    }

    /** E4/E6 block frames: byte 1 is the block number and flags, bytes 2..13 six 14-bit values. */
    public static int[] toInts(byte[] b) {
        int[] values = new int[6];
        for (int i = 0; i < values.length; i++) {
            values[i] = value(b, 2 + 2 * i, 2);
        }
        return values;
    }

    public static short[] parseShortWave(byte[] b) {
        int[] values = toInts(b);
        short[] shorts = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value is at most 14 bits (16383), below Short.MAX_VALUE, so the cast keeps it
            // unchanged.
            shorts[i] = (short) values[i];
        }
        return shorts;
    }

    /** D0 segment header: the record's start time from byte 2. */
    public static String parseTime(byte[] b) {
        return time(b, 2);
    }

    /** E1: time from byte 2, SpO2 at 8, pulse rate at 9..10. */
    public static PointSpO2Data parsePointSpO2(byte[] b) {
        PointSpO2Data data = new PointSpO2Data();
        data.setTime(time(b, 2));
        data.setSpO2(b[8] & 0x7F);
        data.setPulse(value(b, 9, 2));
        return data;
    }

    /** E2: year - 2000, month and day at 2..4, steps at 5..7, calories at 8..10. */
    public static DayStepData parseDaySteps(byte[] b) {
        DayStepData data = new DayStepData();
        data.setYear(2000 + (b[2] & 0x7F));
        data.setMonth(b[3] & 0x0F);
        data.setDay(b[4] & 0x1F);
        data.setStep(value(b, 5, 3));
        data.setCalorie(value(b, 8, 3));
        return data;
    }

    /** E5 record header: time at 1..6, sample count at 7..8, heart rate at 9..10, result at 11. */
    public static EcgData parseEcgResult(byte[] b) {
        return new EcgData(2000 + (b[1] & 0x7F), b[2] & 0x0F, b[3] & 0x1F, b[4] & 0x1F, b[5] & 0x3F,
                b[6] & 0x3F, value(b, 7, 2), value(b, 9, 2), b[11] & 0x7F);
    }

    /**
     * EB 00: byte 2 holds the signal intensity (bits 0-3) and a flag (bit 6), byte 3 the pulse
     * wave point, byte 4 the bar graph (bits 0-3) and the finger-out flag (bit 4).
     */
    public static WaveData parseWave(byte[] b) {
        return new WaveData(b[2] & 0x0F, (b[2] & 0x40) >> 6, b[3] & 0x7F, b[4] & 0x0F, (b[4] & 0x10) >> 4);
    }

    /**
     * EB 01: byte 2 holds the status (bit 0) and bit 7 of the pulse rate (bit 1), byte 3 its low 7
     * bits, byte 4 the SpO2, bytes 5..6 the PI.
     */
    public static Spo2Data parseSpo2(byte[] b) {
        // Bit 1 of byte 2 becomes bit 7 of the pulse rate: byte 2 = 0x03 and byte 3 = 0x10 give
        // 0x10 | 0x80 = 144, with status 1.
        return new Spo2Data(b[2] & 0x01, b[4] & 0x7F, (b[3] & 0x7F) | ((b[2] << 6) & 0x80), value(b, 5, 2));
    }
}
