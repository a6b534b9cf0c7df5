/*
 * Wraps Android's LE scanner and GATT client for SpO2 oximeters. startScan and stopScan run one
 * scan at a time, guarded by the scanning flag, with an optional Timer that calls stopScan.
 * connect builds a DeviceSession and a GattLink that share it. The link's callback discovers
 * services, enables notifications, marks the session ready and reports 3, then feeds each
 * notification to handleBytes, while the session writes requests back through sendBytes. The data
 * calls act only on a ready session.
 */
package spo2sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import app.device.DeviceLink;
import app.device.api.CommandRequest;
import app.device2.BleUuids;
import cms.ble.DeviceSession;
import spo2bean.DeviceKind;
import spo2callback.Spo2CommunicateCallback;
import spo2callback.Spo2ConnectCallback;
import spo2callback.Spo2RealtimeCallback;
import spo2callback.Spo2ScanCallback;

/**
 * SDK entry for the SpO2 oximeters: an LE scan, then one DeviceSession per connection, fed every
 * notification of the GATT link, for stored and live data.
 */
public class Spo2Sdk {
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    private Spo2ScanCallback scanCallback;
    private Timer scanTimer;
    /**
     * Guards both scan calls: startScan returns early while it is true and stopScan while it is
     * false, so each runs once per scan.
     */
    private boolean scanning = false;
    /**
     * The session of the latest connect; disconnect clears it, which makes the data calls do
     * nothing until the next connect.
     */
    private DeviceSession session;
    private String tag = "Spo2Sdk";

    /**
     * Results without a device name are dropped.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            scanCallback.onSearchError(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            if (scanResult.getDevice().getName() != null) {
                scanCallback.onDeviceFound(scanResult.getDevice(), scanResult.getRssi(),
                        scanResult.getScanRecord().getBytes());
            }
        }
    };

    public Spo2Sdk(Context context) {
        this.context = context;
        // May be null on hardware without Bluetooth; startScan reports that as error 0.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setDebugMode(boolean debug) {
        DeviceLink.debugEnabled = debug;
    }

    public void setDeviceType(DeviceKind kind, String name) {
        // DeviceSession reads the one protocol every kind here speaks, so the kind changes nothing.
    }

    public void startScan(Spo2ScanCallback callback, int timeout) {
        // A second call during a scan is ignored, and its callback is not stored.
        if (scanning) {
            return;
        }
        this.scanCallback = callback;
        // Error 0 means no Bluetooth adapter, error 1 means it is turned off.
        if (adapter == null) {
            callback.onSearchError(0);
        } else if (!adapter.isEnabled()) {
            callback.onSearchError(1);
        } else {
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }
            leScanner.startScan(leScanCallback);
            scanning = true;
            // A timeout of zero or less scans until stopScan is called.
            if (timeout > 0) {
                // A new Timer per scan; stopScan cancels it, so a manual stop never leaves a timer
                // pending.
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, so a timed stop delivers onSearchComplete on
                        // that thread, not the caller's.
                        stopScan();
                    }
                }, timeout);
            }
        }
    }

    /**
     * Ends a running scan; onSearchComplete follows both manual and timed stops.
     */
    public void stopScan() {
        if (!scanning) {
            return;
        }
        // Cleared first, so a second stop, from the timer or a caller, returns at the check above.
        scanning = false;
        leScanner.stopScan(leScanCallback);
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        scanCallback.onSearchComplete();
    }

    /**
     * Status 3 follows once notifications are on; 4 follows when the link closes.
     */
    public void connect(BluetoothDevice device, Spo2ConnectCallback callback) {
        // A fresh session each time; the previous one is dropped from the field without release,
        // so call disconnect first to close its link.
        session = new DeviceSession();
        GattLink link = new GattLink(session, callback);
        session.setLink(link);
        // autoConnect false makes a direct attempt, and TRANSPORT_LE keeps dual-mode devices on
        // LE. gatt is set only after connectGatt returns, so the callbacks use their own g
        // argument.
        link.gatt = device.connectGatt(context, false, link.gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        if (session != null) {
            release(session);
            // Nulled so a second disconnect, and any later data call, does nothing.
            session = null;
        }
    }

    // Halts the reader and every timer, then closes the link.
    private void release(DeviceSession deviceSession) {
        deviceSession.stopTimer();
        deviceSession.stopReader();
        deviceSession.stopAll();
    }

    public void getData(Spo2CommunicateCallback callback) {
        // With no connection, or before the notification descriptor is written, the call is
        // dropped without any callback.
        if (session != null && session.isReady()) {
            session.startMeasurement(callback);
        }
    }

    public void startRealtime(Spo2RealtimeCallback callback) {
        if (session != null && session.isReady()) {
            session.startRealtime(callback);
        }
    }

    public void stopRealtime() {
        if (session != null && session.isReady()) {
            session.stopRealtime();
        }
    }

    /**
     * The GATT link of one session, on the transparent-UART service.
     */
    private class GattLink extends DeviceLink {
        private DeviceSession deviceSession;
        private Spo2ConnectCallback connectCallback;
        private BluetoothGatt gatt;
        /**
         * Null until onServicesDiscovered; sendBytes needs it, and the ready check in Spo2Sdk's
         * data calls comes later still.
         */
        private BluetoothGattCharacteristic writeCharacteristic;

        private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Releases the link's own session; Spo2Sdk.session keeps pointing at it until
                    // disconnect or the next connect.
                    release(deviceSession);
                    connectCallback.onConnectStatus(4);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(BleUuids.uartService);
                writeCharacteristic = service.getCharacteristic(BleUuids.uartTxCharacteristic);
                BluetoothGattCharacteristic notify = service.getCharacteristic(BleUuids.uartRxCharacteristic);
                // This only enables delivery on the phone; the descriptor write below tells the
                // device to send notifications.
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.clientConfigDescriptor);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // Only one descriptor is ever written, so this callback marks the end of setup.
                deviceSession.setReady(true);
                connectCallback.onConnectStatus(3);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                if (debugEnabled) {
                    Log.e(tag, "receive " + Arrays.toString(characteristic.getValue()));
                }
                // Each notification's value goes to the session whole and unchanged, on the GATT
                // callback thread.
                deviceSession.handleBytes(characteristic.getValue());
            }
        };

        GattLink(DeviceSession deviceSession, Spo2ConnectCallback connectCallback) {
            this.deviceSession = deviceSession;
            this.connectCallback = connectCallback;
        }

        @Override
        public void sendCommand(CommandRequest cmd) {
            // Nothing in the SDK sends a CommandRequest; every request goes out through sendBytes.
        }

        @Override
        public void sendBytes(byte[] data) {
            if (debugEnabled) {
                Log.e(tag, "send " + Arrays.toString(data));
            }
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        }

        @Override
        public void stopDevice() {
            // close() drops the connection too, and no callback follows it.
            gatt.close();
        }
    }
}
