/*
 * Builds the byte frames the oximeter session writes. One private frame helper does the layout and
 * checksum, and each public method fixes the code, type and arguments for one request.
 */
package app.oximeter;

/**
 * Command frames for Cms50Device. Each request code is its reply code XOR 0x70 (0xA0 gets the
 * 0xD0 header, 0x9B the 0xEB realtime packets). A frame is the code, 0x01, the arguments in 7
 * bits each and a last byte holding the sum of the bytes before it & 0x7F, as in the SpO2
 * commands; confirmData, which has no reply, uses 0x02 in place of 0x01 on the pulse data code.
 */
public class Cms50Commands {
    /**
     * For example, frame(0xA0, 0x01, 0) gives A0 01 00 21, since 0xA0 + 0x01 + 0x00 = 0xA1 and
     * 0xA1 & 0x7F = 0x21.
     */
    private static byte[] frame(int code, int type, byte... args) {
        byte[] bs = new byte[args.length + 3];
        bs[0] = (byte) code;
        bs[1] = (byte) type;
        int sum = (code & 0xFF) + type;
        for (int i = 0; i < args.length; i++) {
            // Each argument is cut to 7 bits before it is stored and summed. So 0x85 goes out as
            // 0x05, and a record or packet number of 128 wraps to 0.
            bs[i + 2] = (byte) (args[i] & 0x7F);
            sum += bs[i + 2];
        }
        // The mask keeps the checksum within 0..0x7F even though the code byte is above that. The
        // type is summed as passed, without a mask.
        bs[bs.length - 1] = (byte) (sum & 0x7F);
        return bs;
    }

    // Reply 0xFE: the device parameters
    public static byte[] queryParams() {
        return frame(0x8E, 0x01);
    }

    // Reply 0xF3: the device mode
    public static byte[] queryMode() {
        return frame(0x83, 0x01);
    }

    // Reply 0xEF: the device status
    public static byte[] queryStatus() {
        return frame(0x9F, 0x01);
    }

    // Reply 0xD0: the header of record part n (0 the wave samples, 1 the pulse samples)
    public static byte[] requestRecordInfo(int n) {
        return frame(0xA0, 0x01, (byte) n);
    }

    // Replies 0xD2: 27 samples each
    public static byte[] requestWaveData(int record, int packet) {
        return frame(0xA2, 0x01, (byte) record, (byte) packet);
    }

    // Replies 0xD3: 27 samples each
    public static byte[] requestPulseData(int record, int packet) {
        return frame(0xA3, 0x01, (byte) record, (byte) packet);
    }

    public static byte[] confirmData(byte[] data) {
        // Every byte of data is masked and summed like any other argument. An empty array gives A3
        // 02 25, because 0xA3 + 0x02 = 0xA5 and 0xA5 & 0x7F = 0x25.
        return frame(0xA3, 0x02, data);
    }

    // Reply 0xD1: step n of the stored-data session
    public static byte[] sessionCommand(int n) {
        return frame(0xA1, 0x01, (byte) n);
    }

    // Realtime mode n (0 and 1 start it, 127 ends it); replies 0xEB
    public static byte[] realtimeCommand(int n) {
        return frame(0x9B, 0x01, (byte) n);
    }

    // Keeps realtime mode alive; the device answers with the 0xFF acknowledgement
    public static byte[] heartbeat() {
        return frame(0x8F, 0x01);
    }
}
