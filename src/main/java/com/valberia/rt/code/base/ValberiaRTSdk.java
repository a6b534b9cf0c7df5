/*
 * Entry point that wraps the default Bluetooth adapter to find BLE devices, pick a DeviceType from
 * the start of an advertised name, build a Device and a Communicator through their factories and
 * pass each operation on to that device. State is shared across calls through the device,
 * communicator and connectCallback fields, the scanning flag and scanTimer. A connect call must
 * come first: each operation method does nothing, with no callback, while device is null or not
 * ready. startLeScan and stopLeScan form a pair guarded by scanning, and a positive timeout
 * schedules a ScanTimeoutTask that receives this instance.
 */
package com.valberia.rt.code.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valberia.rt.code.Communicator;
import com.valberia.rt.code.CommunicatorFactory;
import com.valberia.rt.code.Device;
import com.valberia.rt.code.DeviceFactory;
import com.valberia.rt.code.LeScanCallback;
import com.valberia.rt.code.PrefixComparator;
import com.valberia.rt.code.ScanTimeoutTask;
import com.valberia.rt.code.bean.DeviceType;
import com.valberia.rt.code.bean.SdkConstants;
import com.valberia.rt.code.bean.TrainParams;
import com.valberia.rt.code.callback.BleScanCallback;
import com.valberia.rt.code.callback.ConnectCallback;
import com.valberia.rt.code.callback.OnOperateListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

/**
 * SDK使用入口
 *
 */
public class ValberiaRTSdk {
    public Context context;
    public Communicator communicator;
    public BluetoothAdapter bluetoothAdapter;
    //该map演示设备类型和蓝牙广播名的映射关系
    public Map<String, DeviceType> deviceTypes;
    //连接回调
    public ConnectCallback connectCallback;
    public String TAG = ValberiaRTSdk.class.getSimpleName();
    public Device device;
    public int scanTimeout = 0;// 最大扫描时间
    /**
     * Created only when startLeScan gets a positive timeout; stopLeScan cancels it and sets it
     * back to null.
     */
    public Timer scanTimer;
    public static boolean isDelete;
    /**
     * Static and not final, so one value is shared by every instance and any code may change it;
     * 20 * 1000 = 20000.
     */
    public static int connectOverTime = 20 * 1000;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why the connect and
     * scan methods check bluetoothAdapter for null. "RT10" is registered here, so a later
     * defineBTPrefix with "RT10" returns false.
     */
    public ValberiaRTSdk(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceTypes = new HashMap();
        this.deviceTypes.put("RT10", DeviceType.RT10);
    }

    /**
     * 根据广播名称匹配设备类型
     *
     * @param broadcastName
     * @return 可以匹配上的设备类型
     */
    private DeviceType matchDeviceType(String broadcastName) {

        // An empty or null name returns null. DeviceFactory.createDevice then receives that null
        // type.
        if (TextUtils.isEmpty(broadcastName)) {
            return null;
        }
        DeviceType deviceType = null;
        // The TreeMap is rebuilt on each call, so a prefix added by defineBTPrefix counts from the
        // next match. Keys are visited in PrefixComparator order and the first prefix that the
        // name starts with wins. For example, with only "RT10" registered, "RT10-A1" gives RT10
        // and "RT1" gives null.
        Map<String, DeviceType> treeMap = new TreeMap(new PrefixComparator());
        treeMap.putAll(deviceTypes);
        for (String prefix : treeMap.keySet()) {
            if (broadcastName.startsWith(prefix)) {
                deviceType = treeMap.get(prefix);
                break;
            }
        }
        return deviceType;
    }

    /**
     * Static accessors that return the instance's current field values, including a null
     * scanCallback before any startLeScan has kept one.
     */
    public static String getTag(ValberiaRTSdk sdk) {
        return sdk.TAG;
    }

    public static BleScanCallback getScanCallback(ValberiaRTSdk sdk) {
        return sdk.scanCallback;
    }


    /**
     * Set by startLeScan from a non-null argument and kept after the scan ends; stopLeScan reports
     * to it.
     */
    public BleScanCallback scanCallback;

    // BLE扫描
    public BluetoothLeScanner leScanner;
    // 是否正在扫描
    public boolean scanning = false;
    // BLE扫描回调
    public ScanCallback leScanCallback = new LeScanCallback(this);

    /**
     * 断开连接
     */
    public void disconnect() {
        // Only device is cleared here. communicator stays set, so connect's busy check still reads
        // the static Communicator.connecting flag, and with device null that check reports
        // CONNECT_CONNECTING.
        if (device != null) {
            device.disconnect();
            device = null;
        }
    }

    /**
     * 获取设备版本
     */
    public void getFirmwareVersion() {
        // The device must exist and have ready set. Otherwise the request is dropped here with no
        // error or callback, and the same guard is used by each operation method below.
        if (device != null && device.ready) {

            device.getFirmwareVersion();
        }
    }

    /**
     * 设置时间
     */
    public void setTime() {
        if (device != null && device.ready) {
            device.setTime();
        }
    }

    /**
     * 获取数据
     *
     * @param storageNumber
     */
    public void getData(int storageNumber) {
        // storageNumber is passed on unchanged, with no range check at this level.
        if (device != null && device.ready) {
            device.getData(storageNumber);
        }
    }

    /**
     * 删除数据
     */
    public void deleteData() {
        if (device != null && device.ready) {
            device.deleteData();
        }
    }

    /**
     * 获取阻抗等级
     */
    public void getImpedanceLevel() {
        if (device != null && device.ready) {
            device.getImpedanceLevel();
        }
    }

    /**
     * 发送训练参数
     *
     * @param trainParams
     */
    public void setTrainParams(TrainParams trainParams) {
        // trainParams is passed on as given; null is not checked here.
        if (device != null && device.ready) {
            device.setTrainParams(trainParams);
        }
    }


    /**
     * 发送开始训练
     *
     * @param code
     */
    public void startTrain(int code) {
        // code is passed to the device unchanged.
        if (device != null && device.ready) {

            device.startTrain(code);
        }
    }

    /**
     * 连接设备，连接结果通过connectCallback回调
     *
     * @param bluetoothDevice 蓝牙设备对象
     * @param listener 每个操作的回调
     */
    public void connect(BluetoothDevice bluetoothDevice, ConnectCallback connectCb,
                        OnOperateListener listener) {
        // If a communicator exists and Communicator.connecting is set, the status goes to the
        // callback stored by an earlier connect and the method returns. In that case connectCb and
        // listener are not used.
        if (this.communicator != null) {
            if (Communicator.connecting) {
                if (this.device != null && (this.device.isConnected())) {
                    if (connectCallback != null) {
                        connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
                    }
                } else {
                    if (connectCallback != null) {
                        connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTING);
                    }
                }
                return;
            }
        }
        // The new callback is stored before the null check on bluetoothDevice, so even a null
        // device replaces the previous callback.
        this.connectCallback = connectCb;
        if (bluetoothDevice == null) {
            return;
        }
        // getName can be null for a device whose name is unknown, and matchDeviceType then returns
        // null.
        DeviceType deviceType = this.matchDeviceType(bluetoothDevice.getName());
        this.device = DeviceFactory.getInstance().createDevice(deviceType);
        if (this.device == null) {
            Log.e(TAG, "创建设备失败");
            connectCb.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_DEVICETYPE);
            return;
        }
        this.communicator = CommunicatorFactory.getInstance().createCommunicator(this.context, bluetoothDevice, this.device);
        if (this.communicator == null) {
            Log.e(TAG, "创建通信方式失败");
            connectCb.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_BLUETOOTHTYPE);
            return;
        }
        Log.e(TAG, "创建通信方式成功");
        // The listener and communicator are attached before device.connect, so results reported
        // during the connection reach them.
        this.device.setOnOperateListener(listener);
        this.device.setCommunicator(this.communicator);
        this.device.connect(connectCb);
    }

    /**
     * @param address  蓝牙设备对象address
     * @param cb       连接回调
     * @param listener 每个操作的回调
     */
    public void connect(String address, ConnectCallback cb,
                        OnOperateListener listener) {
        // Same busy check as the other overload: it reports to the previously stored
        // connectCallback, not to cb.
        if (this.communicator != null) {
            if (Communicator.connecting) {
                if ((device != null) && (device.isConnected())) {
                    if (connectCallback != null) {
                        connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
                    }
                } else {
                    if (connectCallback != null) {
                        connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTING);
                    }
                }
                return;
            }
        }
        // Each check from here to the remote-device lookup only logs and returns, and cb receives
        // no status.
        if (TextUtils.isEmpty(address)) {
            Log.e(TAG, "创建设备失败,地址不能为空");
            return;
        }

        // A callback is required in this overload only, because the failure branches below call cb
        // directly.
        if (cb == null) {
            Log.e(TAG, "创建设备失败,连接回调不能为空");
            return;
        }

        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "创建设备失败,蓝牙不可见");
            return;
        }
        // Android's getRemoteDevice throws IllegalArgumentException for a malformed address
        // instead of returning null.
        BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            Log.e(TAG, "创建设备失败，通过地址获取的设备为空");
            return;
        }
        // The callback is stored only after every check has passed, unlike the other overload.
        this.connectCallback = cb;
        DeviceType deviceType = this.matchDeviceType(bluetoothDevice.getName());


        this.device = DeviceFactory.getInstance().createDevice(deviceType);
        if (this.device == null) {
            Log.e(TAG, "创建设备失败");
            cb.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_DEVICETYPE);
            return;
        }
        this.communicator = CommunicatorFactory.getInstance().createCommunicator(this.context, bluetoothDevice, this.device);
        if (this.communicator == null) {
            Log.e(TAG, "创建通信方式失败");
            cb.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_BLUETOOTHTYPE);
            return;
        }
        Log.e(TAG, "创建通信方式成功");
        this.device.setOnOperateListener(listener);
        this.device.setCommunicator(this.communicator);
        this.device.connect(cb);
    }

    /**
     * 说明设备所属类型与蓝牙广播名称所有前缀的对应关系
     * 返回能否定义成功的结果
     * 如果设备所有的前缀和SDK内部包含的前缀有一样的，说明已经对应过一个设备类型，不允许再有对应关系
     *
     * @param type       指定一个设备的类型
     * @param btPrefixes 该类型的设备蓝牙广播名称的前缀
     * @return 说明是否成功指定对应关系
     */
    public boolean defineBTPrefix(DeviceType type, String[] btPrefixes) {
        // Stops at the first empty or already registered prefix and returns false, after taking
        // back the prefixes registered before it. An empty array returns true and registers nothing.
        if ((btPrefixes == null) || (type == null)) {
            return false;
        }
        // Each prefix that passes the check was added by this call, so the rollback removes only
        // this call's own entries. Example: ["A","B","RT10"] adds A and B, finds RT10 already
        // registered, removes A and B and returns false. ["X","X"] fails on the second X and
        // removes the first.
        for (int i = 0; i < btPrefixes.length; i++) {
            if (!TextUtils.isEmpty(btPrefixes[i]) && !this.deviceTypes.containsKey(btPrefixes[i])) {
                this.deviceTypes.put(btPrefixes[i], type);
            } else {
                for (int j = 0; j < i; j++) {
                    this.deviceTypes.remove(btPrefixes[j]);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 说明设备所属类型与蓝牙广播名称的前有的对应关系
     * 返回能否定义成功的结果
     * 如果设备的前缀和SDK内部包含的前缀有一样的，说明已经对应过一个设备类型，不允许再有对应关系
     *
     * @param type     指定一个设备的类型
     * @param BTPrefix 蓝牙广播名称的前缀
     * @return 说明是否成功指定对应关系
     */
    public boolean defineBTPrefix(DeviceType type, String BTPrefix) {
        // An existing mapping is never replaced; a prefix that is already registered returns false
        // and keeps its old type.
        if ((type == null) || TextUtils.isEmpty(BTPrefix)) {
            return false;
        }
        if (!deviceTypes.containsKey(BTPrefix)) {
            this.deviceTypes.put(BTPrefix, type);
        } else {
            return false;
        }
        return true;
    }

    public String getSdkVersion() {
        return SdkConstants.SDK_VERSION;
    }


    /**
     * 开始搜索蓝牙设备
     *
     * @param leScanCallback 搜索结果回调接口
     * @param scanTimeout    扫描有效时间
     */
    public void startLeScan(BleScanCallback leScanCallback, int scanTimeout) {
        // While a scan runs, the call returns at once, so the new callback and timeout are
        // ignored.
        if (scanning) {
            return;
        }
        // Each non-null callback replaces the one kept before. get() on a just-made WeakReference
        // returns leScanCallback itself, so the field holds it strongly.
        if (leScanCallback != null) {
            this.scanCallback = new WeakReference<>(leScanCallback).get();
        }
        this.scanTimeout = scanTimeout;
        // Errors are reported to scanCallback, which is the one kept from an earlier call when
        // leScanCallback is null.
        if (this.bluetoothAdapter == null) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        } else {
            if (this.bluetoothAdapter.isEnabled()) {
                Log.e(TAG, "启动BLE搜索");
                // The scanner is fetched once and reused. It is fetched only on an enabled
                // adapter, where getBluetoothLeScanner returns a scanner.
                if (this.leScanner == null) {
                    this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                leScanner.startScan(this.leScanCallback);
                scanning = true;
                // A timeout of zero or less starts no timer, and the scan runs until stopLeScan is
                // called.
                if (this.scanTimeout > 0) {
                    scanTimer = new Timer();
                    scanTimer.schedule(new ScanTimeoutTask(this), this.scanTimeout);
                }
            } else {
                this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
            }
        }
    }


    /**
     * 停止BLE搜索
     */
    public void stopLeScan() {
        // The scan ends here whatever the adapter's state, so a later startLeScan starts again
        // even when Bluetooth was switched off meanwhile.
        scanning = false;
        // Timer.cancel discards the pending ScanTimeoutTask, so a manual stop is not followed by
        // the scheduled one.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (this.bluetoothAdapter == null)
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        else {
            if (this.bluetoothAdapter.isEnabled()) {
                // With no scanner yet, nothing was started on this adapter, so the method returns
                // without onScanComplete.
                if (leScanner == null) return;
                leScanner.stopScan(leScanCallback);
                if (scanCallback != null) {
                    scanCallback.onScanComplete();
                }
            } else
                this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
        }
    }
}
