/*
 * Static factories that each return one complete, newly built frame; none keeps state between
 * calls.
 */
package device.parser;

import java.util.Calendar;

import app.packet.FrameDecoder;

/**
 * Builds the request frames DeviceDataParser sends: a command byte with bit 7 set, data bytes that
 * carry 7 bits each, and a last byte holding the 7-bit sum of the bytes before it. The replies fix
 * no request codes, so each command byte follows the pairs the sibling protocols show: the code of
 * the reply the parser reads XOR 0x70 (0x90 storage info -> 0xE0, 0xA0 realtime -> 0xD0, 0x83 set
 * time -> 0xF3, 0x91 history detail -> 0xE1, 0x92 history wave -> 0xE2, 0x8B display order -> 0xFB).
 */
public class DeviceCommand {

    private static byte[] build(int command, int... params) {
        // Room for the command byte, one byte per parameter and a trailing checksum. For example,
        // readHistory(1, 0) gives four bytes: 0x91, 1, 0 and the checksum.
        byte[] cmd = new byte[params.length + 2];
        cmd[0] = (byte) command;
        for (int i = 0; i < params.length; i++) {
            // Only the low 7 bits of each parameter are kept, so larger values must be split by
            // the caller, as setTime does.
            cmd[i + 1] = (byte) (params[i] & 0x7F);
        }
        // The checksum slot is still 0 when checksum is called, so it is filled in last.
        cmd[cmd.length - 1] = FrameDecoder.checksum(cmd);
        return cmd;
    }

    public static byte[] queryStorage() {
        return build(0x90);
    }

    // Sets the device clock: year - 2000, month, day, hour, minute, second, then the milliseconds
    // in two 7-bit groups, low group first.
    public static byte[] setTime() {
        Calendar now = Calendar.getInstance();
        int millisecond = now.get(Calendar.MILLISECOND);
        // For a millisecond value of 999, the low group is 999 & 0x7F = 103 and the high group is
        // 999 >> 7 = 7.
        return build(0x83, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), millisecond, millisecond >> 7);
    }

    public static byte[] setDisplay(int disabledOrEnabled, int displayNumberOrOrder, int convertBleIndexOrder) {
        return build(0xA0, disabledOrEnabled, displayNumberOrOrder, convertBleIndexOrder);
    }

    // Carries the offset, the part (0 or 1) and the part's 12 order entries; entries past the end
    // of the order are sent as 0.
    public static byte[] setDisplayOrder(int orderOffset, int[] order, int part) {
        // 14 parameters: the offset, the part and 12 order entries.
        int[] params = new int[14];
        params[0] = orderOffset;
        params[1] = part;
        // For an order of 20 entries and part 1, i runs from 0 to 7. Entries 12 to 19 fill params
        // 2 to 9, and params 10 to 13 stay 0.
        for (int i = 0; i < 12 && part * 12 + i < order.length; i++) {
            params[i + 2] = order[part * 12 + i];
        }
        return build(0x8B, params);
    }

    // step 0 reads the first record, 1 the next one, 126 or 127 ends the read; category 0 is every
    // category, 1 to 4 one of them.
    public static byte[] readHistory(int step, int category) {
        return build(0x91, step, category);
    }

    public static byte[] readHistoryWave(int index) {
        return build(0x92, index);
    }
}
