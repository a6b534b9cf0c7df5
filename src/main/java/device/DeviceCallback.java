/*
 * Communication channel that a device connects, writes and closes through; one static flag marks a
 * connection attempt.
 */
package device;

import callback.ConnectCallback2;

public abstract class DeviceCallback {
    /**
     * Shared by all channels; BleScanner.connect starts no new attempt while it is set and a
     * channel exists.
     */
    public static boolean connecting = false;

    public abstract void onClosed();

    public abstract void write(byte[] msg);

    public abstract void connect(ConnectCallback2 connectListener);
}
