/*
 * Drives one GATT connection from connect to close. The callback chain connects, discovers the
 * UART service and turns on notifications, and only then marks the protocol connected. After that
 * every notification goes to protocol.parseData and every write goes to the TX characteristic. A
 * failure anywhere in the chain ends the link through end, which closes the GATT, clears the
 * protocol's connected flag and reports the cause.
 */
package ble;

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
import callback.ConnectCallback2;
import device.DeviceBase;
import device.DeviceCallback;

/**
 * The GATT link of one BLE device on the UART service of BleUuids. Statuses go to the connect
 * listener: 2 connecting, 3 ready, 4 disconnected, 5 service not found, 6 notify failed, 7 connect
 * failed. connecting stays set from the connect until the link ends, so BleScanner.connect answers
 * 2 while the connect is under way and 3 once the link is ready.
 */
public class BleDevice extends DeviceCallback {
    private Context context;
    private BluetoothDevice device;
    private DeviceBase protocol;
    /**
     * Set from connectGatt and again on discovery. It is null before connect and after end, and
     * that is what turns writes into no-ops.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private ConnectCallback2 connectListener;
    private String tag = "BleDevice";

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts as soon as the link is up. The ready status 3 waits for the
            // descriptor write further on.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that was ready reports 4, one that never got ready 7.
                end(gatt, BleDevice.this.protocol.isConnected() ? 4 : 7);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Both UART characteristics must exist. A missing service, or a missing read or write
            // characteristic, ends the link with 5.
            BluetoothGattService service = gatt.getService(BleUuids.uartService);
            BluetoothGattCharacteristic notify = service == null ? null
                    : service.getCharacteristic(BleUuids.uartRxCharacteristic);
            BluetoothGattCharacteristic write = service == null ? null
                    : service.getCharacteristic(BleUuids.uartTxCharacteristic);
            if (notify == null || write == null) {
                end(gatt, 5);
                return;
            }
            // Kept here too, as these callbacks may come before connectGatt returns.
            BleDevice.this.gatt = gatt;
            BleDevice.this.writeCharacteristic = write;
            BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.clientConfigDescriptor);
            // Ends with 6 if notifications cannot be switched on locally or the client-config
            // descriptor is absent; no descriptor is written then.
            if (!gatt.setCharacteristicNotification(notify, true) || descriptor == null) {
                end(gatt, 6);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The protocol is not yet connected at this point. onDescriptorWrite finishes the step
            // once the device accepts the write.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                end(gatt, 6);
                return;
            }
            // Set before report(3), so a listener that writes on ready finds the protocol
            // connected. On a later disconnect, isConnected then picks 4 rather than 7.
            BleDevice.this.protocol.setConnected(true);
            report(3);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Raw bytes go straight to the protocol as they arrive, with no buffering or splitting
            // here.
            BleDevice.this.protocol.parseData(characteristic.getValue());
        }
    };

    public BleDevice(Context context, BluetoothDevice device, DeviceBase protocol) {
        this.context = context;
        this.device = device;
        this.protocol = protocol;
    }

    /**
     * A null listener is allowed: statuses are dropped until connect sets one.
     */
    private void report(int status) {
        if (this.connectListener != null) {
            this.connectListener.onConnectStatus(status);
        }
    }

    // Ends the link and reports why.
    private void end(BluetoothGatt gatt, int status) {
        // Clears gatt, so write drops anything sent after this. writeCharacteristic stays set, but
        // write never uses it without gatt.
        Log.e(this.tag, "connect status = " + status);
        connecting = false;
        this.protocol.setConnected(false);
        gatt.close();
        this.gatt = null;
        report(status);
    }

    @Override
    public void onClosed() {
        connecting = false;
        this.protocol.setConnected(false);
        if (this.gatt != null) {
            end(this.gatt, 4);
        }
    }

    @Override
    public void write(byte[] msg) {
        // Writes before discovery or after the link ends are dropped without notice, and the GATT
        // write result is ignored.
        if (this.gatt != null && this.writeCharacteristic != null) {
            this.writeCharacteristic.setValue(msg);
            this.gatt.writeCharacteristic(this.writeCharacteristic);
        }
    }

    @Override
    public void connect(ConnectCallback2 connectListener) {
        this.connectListener = connectListener;
        // connecting goes true and 2 is reported before connectGatt, so the listener always sees 2
        // first. Each connect replaces the listener.
        connecting = true;
        report(2);
        this.gatt = this.device.connectGatt(this.context, false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
    }
}
