/*
 * Links one Cms50Device to a BLE GATT connection. connect creates a fresh device, gives it this
 * object as its control handle and opens the link. The GATT callbacks then discover the UART
 * service, enable notifications and report the status. From then on the device writes through
 * sendBytes, every notification goes to device.onBytesReceived, and a disconnect stops the
 * device's session. getData, deleteData and the realtime methods only forward to the device, and
 * do nothing before connect.
 */
package cms50ssdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import app.device2.BleUuids;
import app.oximeter.Cms50Device;
import cms50scallback.Cms50sConnectCallback;
import cms50scallback.RealtimeCallback;
import cms50scallback.ResultCallback;
import cms50scallback.SessionCallback;
import device.DeviceCommands;

/**
 * SDK entry for the "SpO211" oximeter: holds the GATT link of one Cms50Device, writes its commands
 * and feeds it every notification.
 */
public class Cms50sSdk implements DeviceCommands.ControlHandle {
    /**
     * Status codes for the connect callback. The descriptor write result decides between connected
     * and failed.
     */
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_CONNECTED = 6;
    private static final int STATUS_DISCONNECTED = 8;
    private String tag = "Cms50sSdk";
    private Context context;
    private Cms50Device device;
    private Cms50sConnectCallback connectCallback;
    /**
     * Null until connect and again after a disconnect; sendBytes writes only while it is set.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The session ends with the link, so its reader and timers stop too.
                gatt = null;
                g.close();
                if (device != null) {
                    device.stopSession();
                }
                report(STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(BleUuids.uartService);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BleUuids.uartRxCharacteristic);
            // The write characteristic is stored even when the check below fails.
            writeCharacteristic = service == null ? null : service.getCharacteristic(BleUuids.uartTxCharacteristic);
            // A missing service or characteristic, or a failed local notification switch, closes
            // the link and reports 2.
            if (notify == null || writeCharacteristic == null || !g.setCharacteristicNotification(notify, true)) {
                Log.e(tag, "服务不可用");
                g.close();
                report(STATUS_FAILED);
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.clientConfigDescriptor);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Connected is reported only after notifications are on, so replies to the first
            // command can arrive. A failed write reports 2 but does not close the link.
            report(status == BluetoothGatt.GATT_SUCCESS ? STATUS_CONNECTED : STATUS_FAILED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications that arrive with no device are dropped; the device parses the raw
            // bytes itself.
            if (device != null) {
                device.onBytesReceived(characteristic.getValue());
            }
        }
    };

    public Cms50sSdk(Context context) {
        this.context = context;
    }

    private void report(int status) {
        if (connectCallback != null) {
            connectCallback.onConnectStatus(status);
        }
    }

    public void connect(BluetoothDevice bluetoothDevice, Cms50sConnectCallback callback) {
        connectCallback = callback;
        // Each connect replaces the device, so an earlier device object no longer receives
        // notifications.
        device = new Cms50Device();
        device.setControlHandle(this);
        // autoConnect is false, so this is a direct connection attempt over LE.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    // Reads the stored record; deleteData then clears it on the device
    public void getData(ResultCallback callback) {
        if (device != null) {
            // The result comes back through the callback from the device. Before any connect the
            // call is ignored and the callback never fires.
            device.startSpo2Session(callback);
        }
    }

    public void deleteData(SessionCallback callback) {
        if (device != null) {
            device.startStoredSession(callback);
        }
    }

    public void startRealtime(RealtimeCallback callback) {
        if (device != null) {
            device.startRealtime(callback);
        }
    }

    public void stopRealtime() {
        if (device != null) {
            device.stopRealtime();
        }
    }

    // This SDK does not scan (Spo2Sdk does): stopping ends the device's session, which releases
    // the connection in onSessionStopped.
    public void stopScan() {
        if (device != null) {
            device.stopSession();
        }
    }

    @Override
    public void sendBytes(byte[] bs) {
        // Dropped silently while the link is not set up or after a disconnect; the write result is
        // ignored.
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(bs);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    @Override
    public void onSessionStopped() {
        // Disconnecting leads to onConnectionStateChange, which closes the GATT, stops the session
        // and reports 8.
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    // No command of this SDK waits for an acknowledgement.
    @Override
    public void onAcknowledged() {
    }
}
