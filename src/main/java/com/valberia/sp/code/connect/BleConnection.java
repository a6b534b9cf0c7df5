/*
 * Runs the sp link over Android GATT. connect opens it; the callback chain then discovers the
 * vendor service, checks its two characteristics and writes the notification descriptor, and
 * notified frames go to ValberiaDevice.onDataReceived. Every error path and close lead into fail,
 * which detaches gatt before disconnecting, marks the device disconnected and reports one status.
 * When CommunicationManager's static verbose flag is on, each frame written or received is logged
 * as a list of signed decimal bytes.
 */
package com.valberia.sp.code.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.factory.BleUuids;

import java.util.Arrays;

/**
 * BLE通信: GATT连接，打开通知，写入命令
 *
 */
public class BleConnection extends CommunicationManager {

    /**
     * Log tag for the verbose frame dumps.
     */
    private String tag = "BleConnection";

    private Context context;
    private BluetoothDevice device;
    private ValberiaDevice valberiaDevice;
    private ConnectCallback connectCallback;
    /**
     * Non-null from connect until fail. The disconnect branch of the callback uses this to tell a
     * link that was lost from one that fail has already closed.
     */
    private BluetoothGatt gatt;
    /**
     * Found during service discovery; until then write drops every frame.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    public BleConnection(Context context, BluetoothDevice device, ValberiaDevice valberiaDevice) {
        this.context = context;
        this.device = device;
        this.valberiaDevice = valberiaDevice;
    }

    /**
     * Connected, then services discovered, then notification enabled on the vendor service: only
     * then is CONNECT_CONNECTED reported and the device marked connected.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A connected state that comes with an error status matches neither branch and is
            // ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                // A link lost or refused by the device; close() reports its own disconnect.
                fail(status == BluetoothGatt.GATT_SUCCESS ? SdkConstants.CONNECT_DISCONNECTED
                        : SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The discovery status is not read; whether the service is found alone decides the
            // next step.
            BluetoothGattService service = g.getService(BleUuids.VENDOR_SERVICE_UUID);
            if (service == null) {
                fail(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                return;
            }
            // Commands are written to VENDOR_CHAR_8841, and frames from the device arrive as
            // notifications on VENDOR_CHAR_1E4D.
            writeCharacteristic = service.getCharacteristic(BleUuids.VENDOR_CHAR_8841);
            BluetoothGattCharacteristic notify = service.getCharacteristic(BleUuids.VENDOR_CHAR_1E4D);
            if (writeCharacteristic == null || notify == null) {
                fail(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR);
            // setCharacteristicNotification only routes notifications to this app; the peripheral
            // starts sending only after the descriptor write below.
            if (!g.setCharacteristicNotification(notify, true) || descriptor == null) {
                fail(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The outcome arrives in onDescriptorWrite.
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            // The device is marked connected before CONNECT_CONNECTED is reported, so ValberiaSdk
            // operations called from inside the callback pass their isConnected check.
            valberiaDevice.setConnectStatus(true);
            if (connectCallback != null) {
                connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            if (verbose) {
                Log.d(tag, "receive " + Arrays.toString(data));
            }
            // Runs on the GATT callback thread, one notification at a time, with no buffering or
            // framing done here.
            valberiaDevice.onDataReceived(data);
        }
    };

    @Override
    public void connect(ConnectCallback callback) {
        this.connectCallback = callback;
        // autoConnect false asks for a direct attempt, and TRANSPORT_LE keeps dual-mode devices on
        // LE. Assigning gatt here makes the disconnect branch treat the link as live until fail
        // clears it.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Ends the link; the device stays disconnected and the callback hears CONNECT_DISCONNECTED.
     */
    @Override
    public void close() {
        fail(SdkConstants.CONNECT_DISCONNECTED);
    }

    @Override
    public void write(byte[] buffer) {
        // A write made before discovery finishes, or after fail, is dropped without any report.
        if (gatt == null || writeCharacteristic == null) {
            return;
        }
        if (verbose) {
            Log.d(tag, "write " + Arrays.toString(buffer));
        }
        // The frame is stored on the characteristic object and then sent with that
        // characteristic's write type.
        writeCharacteristic.setValue(buffer);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * gatt is cleared first, so the disconnect this causes is not reported a second time.
     */
    private void fail(int status) {
        // A second call finds gatt null and skips disconnect and close, but it still marks the
        // device disconnected and reports its own status again.
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            // After close this BluetoothGatt cannot be reused, so reaching the device again needs
            // a new connect.
            g.close();
        }
        // This runs on every path, close() included, so the SDK's operations stop passing
        // isConnected from here on.
        valberiaDevice.setConnectStatus(false);
        if (connectCallback != null) {
            connectCallback.onConnectStatus(status);
        }
    }
}
