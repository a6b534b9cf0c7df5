/*
 * Provides one shared factory that pairs a Bluetooth device with a protocol object in a BleDevice,
 * returned as a DeviceCallback.
 */
package app.device2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import ble.BleDevice;
import device.DeviceBase;
import device.DeviceCallback;

public class DeviceFactory {
    private DeviceFactory() {
    }

    /**
     * The JVM initializes this holder on the first getInstance call, and only once, so the
     * instance is created lazily.
     */
    private static class DeviceFactoryHolder {
        private static final DeviceFactory INSTANCE = new DeviceFactory();
    }

    public static DeviceFactory getInstance() {
        return DeviceFactoryHolder.INSTANCE;
    }

    public DeviceCallback createDevice(Context context ,  BluetoothDevice device , DeviceBase protocol) {
        // 仅支持 BLE 设备（类型 2）
        if (device.getType () != BluetoothDevice.DEVICE_TYPE_LE) {
            // Classic, dual-mode and unknown device types give null, so callers must check the
            // result.
            return null;
        } else {
            return new BleDevice (context , device,protocol);
        }
    }
}
