/*
 * Drives one BLE GATT link for the rt Device. connect opens it, and the callback chain then
 * discovers the service, checks both characteristics and writes the notification descriptor. Only
 * a successful descriptor write marks the device ready and reports success. Every failure and
 * every disconnect ends in closeGatt, which clears the shared connecting flag, releases the
 * device, closes the GATT and reports one status. Notified values go to the device unparsed, and
 * write sends a frame to the write characteristic.
 */
package com.valberia.rt.code;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.valberia.rt.code.bean.SdkConstants;
import com.valberia.rt.code.callback.ConnectCallback;

/**
 * BLE通信：GATT连接、打开通知、写入、关闭
 * <p>
 * Statuses go to the ConnectCallback as SdkConstants: CONNECTED once notifications are on,
 * SERVICE_UNFOUND, NOTIFY_FAIL, DISCONNECTED when the link is closed, EXCEPTION when it drops with
 * an error. Notified bytes go to the device.
 */
public class DeviceConnectionImpl extends Communicator {

    private Context context;
    private BluetoothDevice bluetoothDevice;
    private Device device;
    private ConnectCallback connectCallback;
    /**
     * Set by connect. write and close use it without a check, so connect must have been called
     * before either.
     */
    private BluetoothGatt gatt;
    /**
     * Found during service discovery and null until then.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    public DeviceConnectionImpl(Context context, BluetoothDevice bluetoothDevice, Device device) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
        this.device = device;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts on any connected state, whatever status comes with it.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Every disconnect, whether asked for through close or caused by a lost link, is
                // handled here, so closeGatt runs once per link.
                closeGatt(gatt, status == BluetoothGatt.GATT_SUCCESS
                        ? SdkConstants.CONNECT_DISCONNECTED : SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery status is not read; the service lookup alone decides what happens
            // next.
            BluetoothGattService service = gatt.getService(BleUuids.CUSTOM_SERVICE_UUID);
            if (service == null) {
                closeGatt(gatt, SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                return;
            }
            writeCharacteristic = service.getCharacteristic(BleUuids.CUSTOM_WRITE_CHAR_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(BleUuids.CUSTOM_NOTIFY_CHAR_UUID);
            if (writeCharacteristic == null || notify == null) {
                closeGatt(gatt, SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID);
            // setCharacteristicNotification only turns on local delivery; the peripheral starts
            // notifying after the descriptor write below.
            if (!gatt.setCharacteristicNotification(notify, true) || descriptor == null) {
                closeGatt(gatt, SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result of this write arrives in onDescriptorWrite.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeGatt(gatt, SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            // ready is set before the callback, so a handler reacting to CONNECTED already sees
            // isConnected() as true.
            device.ready = true;
            connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs on the GATT callback thread; the device receives the raw value without any
            // framing done here.
            device.onReceiveBytes(characteristic.getValue());
        }
    };

    /**
     * The link is down: the device drops its operation and the status is reported.
     */
    private void closeGatt(BluetoothGatt gatt, int status) {
        // connecting is static in Communicator, so clearing it here affects every link.
        connecting = false;
        // The device is released before the status is reported, so a callback handler already sees
        // it as not ready. Closing the GATT frees the client, so a new connect is needed to reach
        // the device again.
        device.release();
        gatt.close();
        connectCallback.onConnectStatus(status);
    }

    @Override
    public void connect(ConnectCallback callback) {
        connectCallback = callback;
        // Stays true from here until closeGatt runs, including all the time a link is connected.
        connecting = true;
        // autoConnect false asks for a direct connection attempt, and TRANSPORT_LE keeps dual-mode
        // devices on LE.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    public void write(byte[] buffer) {
        // The frame is first stored on the characteristic object; writeCharacteristic then sends
        // that stored value.
        writeCharacteristic.setValue(buffer);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    @Override
    public void close() {
        // The disconnect comes back through onConnectionStateChange, which closes the GATT.
        gatt.disconnect();
    }
}
