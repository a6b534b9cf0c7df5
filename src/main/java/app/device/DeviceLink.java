/*
 * An abstract transport that a device uses to send commands and raw bytes, and which the device
 * can stop.
 */
package app.device;

import app.device.api.CommandRequest;

public abstract class DeviceLink {
    public static boolean debugEnabled = false;
    public abstract void sendCommand(CommandRequest cmd);
    public abstract void sendBytes(byte[] data);
    public abstract void stopDevice();
}
