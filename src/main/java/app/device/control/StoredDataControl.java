/*
 * startCommand gives Command.build(0x81, 1): bytes 81 01 01, then the checksum byte.
 */
package app.device.control;

import cms.ble.Command;

/**
 * The command that starts a stored-data read (reply 0xF1).
 */
public class StoredDataControl {
    public static byte[] startCommand() {
        return Command.build(0x81, 1);
    }
}
