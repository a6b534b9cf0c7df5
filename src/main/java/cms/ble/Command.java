/*
 * Request frames for the device protocol. Every builder here goes through build, which lays out
 * the code, 0x01 and the 7-bit arguments, and leaves a last slot that ProtocolCommands.checksum
 * fills.
 */
package cms.ble;

import com.valberia.rt.code.ProtocolCommands;

/**
 * Request frames: the command code, 0x01, the arguments, then the checksum (the sum of the bytes
 * before it & 0x7F), as the fail codes set beside the sends show them (setMode(m) 0x9B01mm). The
 * reply's code is the command code XOR 0x70 (0x90 -> 0xE0, 0x9B -> 0xEB, 0xA0 -> 0xD0).
 */
public class Command {

    /**
     * The checksum is computed over the whole array while its last byte is still 0, so only the
     * code, type and arguments count. For example, setMode(3) gives 9B 01 03 followed by that
     * checksum byte.
     */
    public static byte[] build(int code, int... args) {
        byte[] frame = new byte[args.length + 3];
        frame[0] = (byte) code;
        frame[1] = 0x01;
        for (int i = 0; i < args.length; i++) {
            // Arguments keep only their low 7 bits, so requestSpo2Data(130, 1) sends index 2.
            frame[i + 2] = (byte) (args[i] & 0x7F);
        }
        frame[frame.length - 1] = (byte) ProtocolCommands.checksum(frame);
        return frame;
    }

    public static byte[] requestVersion() {
        return build(0x83);
    }

    public static byte[] requestTime(int mode, int hours) {
        return build(0x84, mode, hours);
    }

    public static byte[] requestCount(int category) {
        return build(0x90, category);
    }

    public static byte[] requestPointSpO2(int step) {
        return build(0x91, step);
    }

    public static byte[] requestDaySteps(int step) {
        return build(0x92, step);
    }

    public static byte[] requestFiveMinSteps(int step) {
        return build(0x93, step);
    }

    public static byte[] requestEcgData(int step) {
        return build(0x94, step);
    }

    public static byte[] requestWaveData(int step) {
        return build(0x95, step);
    }

    public static byte[] requestHeartRateData(int step) {
        return build(0x96, step);
    }

    public static byte[] setMode(int mode) {
        return build(0x9B, mode);
    }

    // No reply answers the keep-alive sent during live mode; its code 0x9A is chosen here.
    public static byte[] requestAck() {
        return build(0x9A);
    }

    public static byte[] requestPieceHeader(int type) {
        return build(0xA0, type);
    }

    public static byte[] requestInfo(int step) {
        return build(0xA1, step);
    }

    /**
     * Index comes first, then offset, each cut to 7 bits, so an offset past 127 wraps.
     */
    public static byte[] requestSpo2Data(int index, int offset) {
        return build(0xA2, index, offset);
    }

    public static byte[] requestPulseData(int index, int offset) {
        return build(0xA3, index, offset);
    }
}
