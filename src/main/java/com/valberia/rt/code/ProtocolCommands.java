package com.valberia.rt.code;

import java.util.Calendar;

/**
 * Builds outgoing command frames. Every frame reserves its last byte for the 7-bit checksum of the
 * bytes before it. Multi-byte values are split into 7-bit pieces, low piece first, so only the
 * first byte can have its top bit set.
 */
public class ProtocolCommands {
    // Calculate checksum
    public static short checksum(byte[] b) {
        // The last byte is skipped because it is the checksum slot, so callers must size the array
        // to include it. For example, {0x91, 0x05, _} sums to 0x96, and masking with 0x7F gives
        // 0x16. Arrays of length 0 or 1 give 0.
        int sum = 0;

        // sum all bytes except the last one
        for (int i = 0; i < b.length - 1; i++) {
            sum += (0x00ff & b[i]);
        }

        // Keep the low 7 bits
        return (short) (sum & 0x007F);
    }


    // Delete stored data
    public static byte[] buildDeleteDataCommand() {
        return new byte[]{(byte) 0x93, (byte) 0x13};
    }

    // Build single-parameter command
    public static byte[] buildSinglePara(int para) {
        byte[] frame = new byte[3];
        frame[0] = (byte) 0x91;
        frame[1] = (byte) para;
        // This must run after the other bytes are filled, since it sums them.
        frame[2] = (byte) checksum(frame);
        return frame;
    }

    // Build dual-parameter (7-bit split) command
    public static byte[] buildDoublePara(int packetNumber, int trainMode) {
        byte[] frame = new byte[6];
        frame[0] = (byte) 0xA2;
        frame[1] = (byte) (0x0001);
        frame[2] = (byte) (packetNumber & 0x7f);
        // Only 14 bits survive. For example, 300 becomes 0x2C then 0x02, and values above 0x3FFF
        // lose their high bits.
        frame[3] = (byte) ((packetNumber >> 7) & 0x7f);
        frame[4] = (byte) trainMode;
        frame[5] = (byte) checksum(frame);
        return frame;
    }

    // Build triple-parameter (7-bit split) command
    public static byte[] buildTriplePara(int trainMode, int targetCapacity, int targetFlow, int targetNumber) {
        byte[] frame = new byte[8];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) trainMode;
        frame[2] = (byte) (targetCapacity & 0x7f);
        frame[3] = (byte) ((targetCapacity >> 7) & 0x7f);
        frame[4] = (byte) (targetFlow & 0x7f);
        frame[5] = (byte) ((targetFlow >> 7) & 0x7f);
        frame[6] = (byte) (targetNumber & 0x7f);
        frame[7] = (byte) checksum(frame);
        return frame;
    }

    // Query firmware version
    public static byte[] buildVersionQuery() {
        byte[] frame = new byte[2];
        frame[0] = (byte) (0x82);
        // The zero in slot 1 is ignored, so this is 0x82 masked to 7 bits.
        frame[1] = (byte) checksum(frame);
        return frame;
    }

    // Select training case
    public static byte[] buildCaseSelectPara(int caseSelect) {
        byte[] frame = new byte[3];
        frame[0] = (byte) (0xA1);
        frame[1] = (byte) caseSelect;
        frame[2] = (byte) checksum(frame);
        return frame;
    }

    // Read training case
    public static byte[] buildReadPara() {
        byte[] frame = new byte[2];
        frame[0] = (byte) (0x81);
        frame[1] = (byte) checksum(frame);
        return frame;
    }

    // Query impedance level
    public static byte[] buildImpedanceLevelQuery() {
        byte[] frame = new byte[2];
        frame[0] = (byte) (0xA5);
        frame[1] = (byte) checksum(frame);
        return frame;
    }

    // Query storage info (the number of stored cases)
    public static byte[] buildStorageInfoQuery() {
        // 0x10 is the checksum of 0x90 (0x90 & 0x7F). The fixed trailers in the delete-data (0x13)
        // and stop (0x00) frames follow the same rule.
        return new byte[]{(byte) 0x90, (byte) 0x10};
    }

    // Stop training command
    public static byte[] buildStop() {
        return new byte[]{(byte) 0x80, (byte) 0x00};
    }

    // Clock calibration with the current date and time
    public static byte[] buildTiming() {
        byte[] frame = new byte[10];
        frame[0] = (byte) 0x83;
        //获取当前年、月、日、时、分、秒、毫秒
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2000;
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int millisecond = now.get(Calendar.MILLISECOND);

        frame[1] = (byte) (year & 0x7f);
        frame[2] = (byte) month;
        frame[3] = (byte) day;
        frame[4] = (byte) hour;
        frame[5] = (byte) min;
        frame[6] = (byte) second;
        // A millisecond value of 0–999 needs two 7-bit bytes. For example, 999 gives 0x67 then 7.
        frame[7] = (byte) ((millisecond & 0x7f));
        frame[8] = (byte) ((millisecond >> 7) & 0x7f);
        frame[9] = (byte) checksum(frame);
        return frame;
    }
}
