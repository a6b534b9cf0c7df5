package com.valberia.sp.code.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valberia.rt.code.PrefixComparator;
import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.IdealPredictedValues;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.factory.CommunicationFactory;
import com.valberia.sp.code.factory.DeviceFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * SDK使用入口
 *
 */
public class ValberiaSdk {
    /**
     * Read by the devices after the last record: true ends the read with 0x7F, false with 0x7E.
     */
    public static boolean isDelete;

    private String tag = "ValberiaSdk";
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    //该map演示设备类型和蓝牙广播名的映射关系
    private Map<String, DeviceType> deviceTypes;
    private ValberiaDevice device;
    private CommunicationManager communicationManager;
    private OnOperateListener operateListener;
    private BleScanCallback scanCallback;
    private BluetoothLeScanner leScanner;
    private boolean scanning = false;
    private Timer scanTimer;

    /**
     * Results without a device name are dropped; scan failures are only logged.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            Log.e(tag, "errorCode = " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice().getName() != null && scanCallback != null) {
                byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                scanCallback.onScanResult(result.getDevice(), result.getRssi(), scanRecord);
            }
        }
    };

    public ValberiaSdk(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceTypes = new HashMap<>();
        // Each type's own name is preregistered, so defineBTPrefix rejects it.
        for (DeviceType type : DeviceType.values()) {
            this.deviceTypes.put(type.name(), type);
        }
    }

    /**
     * Sets the flag every link reads to log the frames it writes and receives.
     */
    public void init(boolean verbose) {
        CommunicationManager.verbose = verbose;
    }

    /**
     * 根据广播名称匹配设备类型, longest registered prefix first
     */
    private DeviceType matchDeviceType(String broadcastName) {
        if (TextUtils.isEmpty(broadcastName)) {
            return null;
        }
        Map<String, DeviceType> treeMap = new TreeMap<>(new PrefixComparator());
        treeMap.putAll(deviceTypes);
        for (String prefix : treeMap.keySet()) {
            if (broadcastName.startsWith(prefix)) {
                return treeMap.get(prefix);
            }
        }
        return null;
    }

    /**
     * 说明设备所属类型与蓝牙广播名称前缀的对应关系; false when the prefix is empty or already mapped
     */
    public boolean defineBTPrefix(DeviceType type, String BTPrefix) {
        if ((type == null) || TextUtils.isEmpty(BTPrefix) || deviceTypes.containsKey(BTPrefix)) {
            return false;
        }
        this.deviceTypes.put(BTPrefix, type);
        return true;
    }

    /**
     * 开始搜索蓝牙设备; a timeout of zero or less scans until stopLeScan
     */
    public void startLeScan(BleScanCallback leScanCallback, int scanTimeout) {
        if (scanning) {
            return;
        }
        // The first callback is kept; later calls ignore the argument.
        if (this.scanCallback == null) {
            this.scanCallback = new WeakReference<>(leScanCallback).get();
        }
        if (this.bluetoothAdapter == null) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        } else if (!this.bluetoothAdapter.isEnabled()) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
        } else {
            if (this.leScanner == null) {
                this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            leScanner.startScan(this.leScanCallback);
            scanning = true;
            if (scanTimeout > 0) {
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopLeScan();
                    }
                }, scanTimeout);
            }
        }
    }

    /**
     * 停止BLE搜索; onScanComplete follows both manual and timed stops
     */
    public void stopLeScan() {
        if (this.bluetoothAdapter == null) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        } else if (!this.bluetoothAdapter.isEnabled()) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
        } else if (leScanner != null) {
            leScanner.stopScan(leScanCallback);
            scanning = false;
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            if (scanCallback != null) {
                scanCallback.onScanComplete();
            }
        }
    }

    /**
     * 连接设备，连接结果通过connectCallback回调
     */
    public void connect(BluetoothDevice bluetoothDevice, ConnectCallback connectCallback) {
        if (bluetoothDevice == null) {
            return;
        }
        this.device = DeviceFactory.getInstance().createDevice(matchDeviceType(bluetoothDevice.getName()));
        if (this.device == null) {
            Log.e(tag, "创建设备失败");
            connectCallback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_DEVICETYPE);
            return;
        }
        this.communicationManager = CommunicationFactory.getInstance().createCommunication(this.context, bluetoothDevice, this.device);
        if (this.communicationManager == null) {
            Log.e(tag, "创建通信方式失败");
            connectCallback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_BLUETOOTHTYPE);
            return;
        }
        this.device.setOnOperateListener(operateListener);
        this.device.setCommunicationManager(this.communicationManager);
        this.device.connect(connectCallback);
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.operateListener = listener;
        if (device != null) {
            device.setOnOperateListener(listener);
        }
    }

    /**
     * 获取数据; like the other operations, this does nothing unless a connected device exists
     */
    public void getData() {
        if (device != null && device.isConnected()) {
            device.getData();
        }
    }

    /**
     * 删除数据
     */
    public void deleteData() {
        if (device != null && device.isConnected()) {
            device.deleteData();
        }
    }

    /**
     * 设置用户参数
     */
    public void setUserParams(UserParams userParams) {
        if (device != null && device.isConnected()) {
            device.setUserParams(userParams);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (device != null) {
            device.disconnect();
            device = null;
        }
    }

    /**
     * 预计值: from height (cm), age, sex and the standard's published adult equations. The indices a
     * standard has no equation for keep 0.0.
     */
    public IdealPredictedValues getIdealPredictedValues(UserParams userParams, int ethnicity) {
        IdealPredictedValues values = new IdealPredictedValues();
        boolean male = userParams.getSex() != UserParams.Sex.FEMALE;
        double age = userParams.getAge();
        double height = userParams.getHeight();
        UserParams.Standard standard = userParams.getStandard();
        switch (standard) {
            case ECCS: {
                // Quanjer et al. 1993 (ERS/ECCS), height in m; ages 18 to 25 use 25.
                double h = height / 100;
                double a = Math.max(age, 25);
                double[][] c = male ? ECCS_MALE : ECCS_FEMALE;
                values.setIVC(c[0][0] * h + c[0][1] * a + c[0][2]);
                values.setVC(values.getIVC());
                values.setFVC(c[1][0] * h + c[1][1] * a + c[1][2]);
                values.setFEV1(c[2][0] * h + c[2][1] * a + c[2][2]);
                values.setFEV1FVC(c[3][0] * h + c[3][1] * a + c[3][2]);
                values.setPEF(c[4][0] * h + c[4][1] * a + c[4][2]);
                values.setFEF25(c[5][0] * h + c[5][1] * a + c[5][2]);
                values.setFEF50(c[6][0] * h + c[6][1] * a + c[6][2]);
                values.setFEF75(c[7][0] * h + c[7][1] * a + c[7][2]);
                values.setFEF2575(c[8][0] * h + c[8][1] * a + c[8][2]);
                break;
            }
            case KNUDSON: {
                // Knudson et al. 1983, adult equations, height in cm.
                double[][] c = male ? KNUDSON_MALE : KNUDSON_FEMALE;
                values.setFVC(c[0][0] * height + c[0][1] * age + c[0][2]);
                values.setFEV1(c[1][0] * height + c[1][1] * age + c[1][2]);
                break;
            }
            case USA: {
                // Hankinson et al. 1999 (NHANES III), Caucasian: b0 + b1*age + b2*age^2 + b3*height^2,
                // the youth row below 20 years for males and 18 for females.
                double[][] c = male ? (age < 20 ? NHANES_MALE_YOUTH : NHANES_MALE_ADULT)
                        : (age < 18 ? NHANES_FEMALE_YOUTH : NHANES_FEMALE_ADULT);
                double[] v = new double[c.length];
                for (int i = 0; i < c.length; i++) {
                    v[i] = c[i][0] + c[i][1] * age + c[i][2] * age * age + c[i][3] * height * height;
                }
                values.setFEV1(v[0]);
                values.setFVC(v[1]);
                values.setPEF(v[2]);
                values.setFEF2575(v[3]);
                values.setFEV6(v[4]);
                values.setFEV1FVC(male ? 88.066 - 0.2066 * age : 90.809 - 0.2125 * age);
                values.setFEV1FEV6(male ? 87.340 - 0.1382 * age : 90.107 - 0.1563 * age);
                break;
            }
            default:
                // GLI and SBPT: no equations here (see README); every index keeps 0.0.
                Log.e(tag, "no reference equations for " + standard + ", ethnicity " + ethnicity);
                break;
        }
        return values;
    }

    // ECCS rows {height, age, constant}: IVC, FVC, FEV1, FEV1/VC %, PEF, MEF75 (FEF25), MEF50, MEF25 (FEF75), FEF25-75
    private static final double[][] ECCS_MALE = {{6.10, -0.028, -4.65}, {5.76, -0.026, -4.34}, {4.30, -0.029, -2.49},
            {0, -0.18, 87.21}, {6.14, -0.043, 0.15}, {5.46, -0.029, -0.47}, {3.79, -0.031, -0.35},
            {2.61, -0.026, -1.34}, {1.94, -0.043, 2.70}};
    private static final double[][] ECCS_FEMALE = {{4.66, -0.024, -3.28}, {4.43, -0.026, -2.89}, {3.95, -0.025, -2.60},
            {0, -0.19, 89.10}, {5.50, -0.030, -1.11}, {3.22, -0.025, 1.60}, {2.45, -0.025, 1.16},
            {1.05, -0.025, 1.11}, {1.25, -0.034, 2.92}};
    // Knudson rows {height, age, constant}: FVC, FEV1
    private static final double[][] KNUDSON_MALE = {{0.0844, -0.0298, -8.7818}, {0.0665, -0.0292, -6.5147}};
    private static final double[][] KNUDSON_FEMALE = {{0.0444, -0.0169, -3.1947}, {0.0332, -0.0190, -1.8210}};
    // NHANES III rows {b0, b1, b2, b3}: FEV1, FVC, PEF, FEF25-75, FEV6
    private static final double[][] NHANES_MALE_YOUTH = {{-0.7453, -0.04106, 0.004477, 0.00014098},
            {-0.2584, -0.20415, 0.010133, 0.00018642}, {-0.5962, -0.12357, 0.013135, 0.00024962},
            {-1.0863, 0.13939, 0, 0.00010345}, {-0.3119, -0.18612, 0.009717, 0.00018188}};
    private static final double[][] NHANES_MALE_ADULT = {{0.5536, -0.01303, -0.000172, 0.00014098},
            {-0.1933, 0.00064, -0.000269, 0.00018642}, {1.0523, 0.08272, -0.001301, 0.00024962},
            {2.7006, -0.04995, 0, 0.00010345}, {0.1102, -0.00842, -0.000223, 0.00018188}};
    private static final double[][] NHANES_FEMALE_YOUTH = {{-0.8710, 0.06537, 0, 0.00011496},
            {-1.2082, 0.05916, 0, 0.00014815}, {-3.6181, 0.60644, -0.016846, 0.00018623},
            {-2.5284, 0.52490, -0.015309, 0.00006982}, {-1.1925, 0.06544, 0, 0.00014395}};
    private static final double[][] NHANES_FEMALE_ADULT = {{0.4333, -0.00361, -0.000194, 0.00011496},
            {-0.3560, 0.01870, -0.000382, 0.00014815}, {0.9267, 0.06929, -0.001031, 0.00018623},
            {2.3670, -0.01904, -0.000194, 0.00006982}, {-0.1373, 0.01317, -0.000352, 0.00014022}};
}
