/*
 * Wraps the platform BLE scanner and connects to a scanned peripheral through a protocol object
 * and a communication channel. startScan begins a scan that forwards named results to one
 * ScanCallback2, and a timer can end it by calling stopScan. connect maps the peripheral's
 * advertised name to a DeviceModel by prefix, asks ProtocolFactory for a DeviceBase and
 * DeviceFactory for a DeviceCallback channel, then links the two and starts the connection. send,
 * setParams and synchronizeTime reach the device only while it reports connected; disconnect
 * closes and drops it, so connect must run again before they do anything.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import callback.ConnectCallback2;
import callback.MeasureCallback;
import callback.ScanCallback2;
import app.device.data.DeviceModel;
import app.device2.DeviceFactory;
import app.device2.ProtocolFactory;

public class BleScanner {
    /**
     * Static, so setDebugMode changes it for every instance at once.
     */
    public static boolean debugMode = false;
    public static int scanTimeout = 20000;
    private BluetoothAdapter adapter;
    private ConnectCallback2 connectListener;
    private Context context;
    /**
     * Protocol object for the current connection; null until connect creates one, and null again
     * after disconnect.
     */
    private DeviceBase device;
    /**
     * Maps advertised-name prefixes to device models; the constructor fills it with a single
     * entry.
     */
    private Map<String, DeviceModel> deviceTypes;
    /**
     * Kept after disconnect; together with the static connecting flag it decides whether connect
     * starts a new attempt.
     */
    private DeviceCallback channel;
    private BluetoothLeScanner leScanner;
    private ScanCallback2 scanListener;
    /**
     * Pending auto-stop for a timed scan; null when none is scheduled.
     */
    private Timer scanTimer;
    private int scanDuration = 0;
    private String tag = "ContecSp90Sdk";
    /**
     * True from a successful startScan until stopScan, so a second startScan does nothing
     * meanwhile.
     */
    private boolean scanning = false;
    private android.bluetooth.le.ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(BleScanner.this.tag, "errorCode = " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            super.onScanResult(callbackType, scanResult);
            // Unnamed results are dropped, so the listener only sees peripherals that have a name
            // for findDeviceType to match.
            if (scanResult.getDevice().getName() != null) {
                Log.e(BleScanner.this.tag, "name = " + scanResult.getDevice().getName());
                if (BleScanner.this.scanListener != null) {
                    BleScanner.this.scanListener.onScanResult(scanResult);
                }
            }
        }
    };

    /**
     * The default adapter may be null on hardware without Bluetooth; startScan reports that case
     * as error 0.
     */
    public BleScanner(Context applicationContext) {
        this.context = applicationContext;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceTypes = new HashMap();
        this.deviceTypes.put("PULMO90S", DeviceModel.SP90);
    }

    /**
     * Returns the model whose key is a prefix of the advertised name. It returns null for an empty
     * or null name, or when no key matches. Example: with the single key PULMO90S, the name
     * PULMO90S-0A1B gives SP90, while PULMO90 gives null because it is shorter than the key.
     */
    private DeviceModel findDeviceType(String scanDeviceName) {
        DeviceModel deviceModel = null;
        if (TextUtils.isEmpty(scanDeviceName)) {
            return null;
        }
        // Longer prefixes first, so the most specific model name matches
        TreeMap handleMap = new TreeMap(new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                if (left.length() > right.length()) {
                    return -1;
                }
                if (left.length() < right.length()) {
                    return 1;
                }
                // Equal-length keys fall back to alphabetical order. A result of 0 would make the
                // TreeMap treat two different keys as one and keep only one of them.
                return left.compareTo(right);
            }
        });
        // The map is rebuilt on every call, so keys added to deviceTypes are still searched
        // longest first.
        handleMap.putAll(this.deviceTypes);
        Iterator it = handleMap.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String modelName = (String) it.next();
            // The first hit in this order is the longest matching prefix, so the loop stops there.
            if (scanDeviceName.startsWith(modelName)) {
                deviceModel = (DeviceModel) handleMap.get(modelName);
                break;
            }
        }
        return deviceModel;
    }

    /**
     * Starts a new attempt when no channel exists or the shared connecting flag is clear.
     * Otherwise it reports 3 if the current device is connected, or 2 if it is not. Either status
     * goes to the listener stored by the earlier call, not the one passed now. A null
     * BluetoothDevice changes nothing except the stored listener.
     */
    public void connect(BluetoothDevice bluetoothDevice, ConnectCallback2 connectListener, MeasureCallback measureListener) {
        if (this.channel == null || !DeviceCallback.connecting) {
            this.connectListener = connectListener;
            if (bluetoothDevice != null) {
                // The model taken from the advertised name selects which protocol implementation
                // ProtocolFactory builds.
                this.device = ProtocolFactory.getInstance().createProtocol(findDeviceType(bluetoothDevice.getName()));
                if (this.device == null) {
                    Log.e(this.tag, "创建设备失败");
                    // Status 0 means the protocol object could not be built; the previous channel
                    // is left in place.
                    connectListener.onConnectStatus(0);
                    return;
                }
                this.channel = DeviceFactory.getInstance().createDevice(this.context, bluetoothDevice, this.device);
                if (this.channel == null) {
                    Log.e(this.tag, "创建通信方式失败");
                    // Status 1 means the channel could not be built; device stays set but has no
                    // channel attached.
                    connectListener.onConnectStatus(1);
                    return;
                }
                Log.e(this.tag, "创建通信方式成功");
                this.device.setListener(measureListener);
                // device.connect does nothing while the device has no callback, so the channel
                // must be attached first.
                this.device.setCallback(this.channel);
                this.device.connect(connectListener);
            }
        } else if (this.device != null && this.device.isConnected()) {
            // A connection is already established
            if (this.connectListener != null) {
                this.connectListener.onConnectStatus(3);
            }
        } else if (this.connectListener != null) {
            // A connection attempt is still in progress
            this.connectListener.onConnectStatus(2);
        }
    }

    /**
     * Closing clears the device's buffer, cancels its timer and notifies its channel; the scanner
     * keeps its channel reference.
     */
    public void disconnect() {
        if (this.device != null) {
            this.device.close();
            this.device = null;
        }
    }

    /**
     * Silently ignored unless a device exists and reports connected.
     */
    public void send(int type) {
        if (this.device != null && this.device.isConnected()) {
            this.device.sendCommand(type);
        }
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setParams(int waitTime, int modelType, int deviceId) {
        if (this.device != null && this.device.isConnected()) {
            this.device.configure(waitTime, modelType, deviceId);
        }
    }

    public void synchronizeTime() {
        if (this.device != null && this.device.isConnected()) {
            this.device.setTime();
        }
    }

    /**
     * Does nothing while a scan is running. The listener is stored only the first time, so later
     * calls keep reporting to the first one. A timeout of 0 or less starts a scan with no
     * auto-stop.
     */
    public void startScan(ScanCallback2 scanListener, int timeout) {
        if (!this.scanning) {
            if (this.scanListener == null) {
                this.scanListener = (ScanCallback2) new WeakReference(scanListener).get();
            }
            this.scanDuration = timeout;
            // Error 0 means there is no adapter and error 1 means Bluetooth is off; in both cases
            // scanning stays false and no timer starts.
            if (this.adapter == null) {
                this.scanListener.onScanError(0);
            } else if (!this.adapter.isEnabled()) {
                this.scanListener.onScanError(1);
            } else {
                Log.e(this.tag, "启动BLE搜索");
                // The platform scanner is fetched once and reused by later scans.
                if (this.leScanner == null) {
                    this.leScanner = this.adapter.getBluetoothLeScanner();
                }
                this.leScanner.startScan(this.scanCallback);
                this.scanning = true;
                if (this.scanDuration > 0) {
                    this.scanTimer = new Timer();
                    // The timed stop runs on the Timer's background thread, so stopScan and
                    // onScanComplete then run off the caller's thread; for example, a timeout of
                    // 10000 stops the scan 10 seconds later.
                    this.scanTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BleScanner.this.stopScan();
                        }
                    }, this.scanDuration);
                }
            }
        }
    }

    /**
     * Cancels any pending auto-stop, then stops the platform scan. With no adapter it reports
     * error 0 instead, and with Bluetooth off it reports error 1, as startScan does.
     */
    public void stopScan() {
        // Cleared whatever the adapter's state, so startScan accepts a new scan even when turning
        // Bluetooth off ended this one; onScanComplete follows both manual and timed stops.
        this.scanning = false;
        if (this.scanTimer != null) {
            // Timer allows cancelling from inside its own task, as a timed stop does; the running
            // task still finishes.
            this.scanTimer.cancel();
            this.scanTimer = null;
        }
        if (this.adapter == null) {
            this.scanListener.onScanError(0);
        } else if (!this.adapter.isEnabled()) {
            this.scanListener.onScanError(1);
        } else if (this.leScanner != null) {
            this.leScanner.stopScan(this.scanCallback);
            if (this.scanListener != null) {
                this.scanListener.onScanComplete();
            }
        }
    }
}
