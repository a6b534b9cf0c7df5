/*
 * Entry point of the sp SDK. It scans for BLE devices and matches an advertised name to a
 * DeviceType by its longest registered prefix. It then builds the ValberiaDevice and
 * CommunicationManager through the factories, connects them, and forwards data, delete and
 * user-parameter operations to the connected device. It keeps at most one scan and one device
 * reference at a time. Separately, getIdealPredictedValues computes reference lung-function values
 * from height, age, sex and ethnicity with the coefficient tables at the end, without touching any
 * device.
 */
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

    /**
     * Log tag for scan failures and factory failures.
     */
    private String tag = "ValberiaSdk";
    /**
     * Passed to CommunicationFactory each time a link is made.
     */
    private Context context;
    /**
     * Null on hardware without Bluetooth. startLeScan and stopLeScan then report
     * SCAN_FAIL_BT_UNSUPPORT instead of touching the scanner.
     */
    private BluetoothAdapter bluetoothAdapter;
    //该map演示设备类型和蓝牙广播名的映射关系
    private Map<String, DeviceType> deviceTypes;
    /**
     * The device from the latest connect; null before any connect and after disconnect.
     */
    private ValberiaDevice device;
    /**
     * The link CommunicationFactory made for the current device.
     */
    private CommunicationManager communicationManager;
    /**
     * Kept so that a device created by a later connect receives the same listener.
     */
    private OnOperateListener operateListener;
    /**
     * Used both by the scan callback below, on the scanner's thread, and by stopLeScan for errors
     * and completion.
     */
    private BleScanCallback scanCallback;
    /**
     * Fetched on the first scan started with Bluetooth on, then reused for every later scan and
     * for stopping.
     */
    private BluetoothLeScanner leScanner;
    /**
     * Set once startScan has been called and cleared only when stopLeScan actually stops the
     * scanner.
     */
    private boolean scanning = false;
    /**
     * Exists only while a timed scan runs; stopLeScan cancels and clears it.
     */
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
            // Unnamed devices never reach the app, and results are also skipped while no callback
            // has been set.
            if (result.getDevice().getName() != null && scanCallback != null) {
                // getScanRecord() can be null, so the raw advertisement bytes are passed as null
                // in that case.
                byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                // Runs on the scanner's callback thread, so the app's handler runs there too.
                scanCallback.onScanResult(result.getDevice(), result.getRssi(), scanRecord);
            }
        }
    };

    public ValberiaSdk(Context context) {
        this.context = context;
        // getDefaultAdapter returns null on devices without Bluetooth, and the scan methods check
        // for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceTypes = new HashMap<>();
        // Each type's own name is preregistered, so defineBTPrefix rejects it.
        for (DeviceType type : DeviceType.values()) {
            // With the enum names as the first prefixes, a name such as "SP80BEXP01" matches
            // SP80BEXP rather than SP80B, because longer prefixes are tried first.
            this.deviceTypes.put(type.name(), type);
        }
    }

    /**
     * Sets the flag every link reads to log the frames it writes and receives.
     */
    public void init(boolean verbose) {
        // verbose is static in CommunicationManager, and links check it at each read and write, so
        // the setting applies at once to existing and future links.
        CommunicationManager.verbose = verbose;
    }

    /**
     * 根据广播名称匹配设备类型, longest registered prefix first
     */
    private DeviceType matchDeviceType(String broadcastName) {
        // TextUtils.isEmpty covers both null and "", so an unnamed device gets a null type, which
        // connect still passes to DeviceFactory.
        if (TextUtils.isEmpty(broadcastName)) {
            return null;
        }
        // A new TreeMap is built on every call, so prefixes added through defineBTPrefix count at
        // once. With PrefixComparator the keys come out longest first, and keys of equal length in
        // text order, e.g. SP70BEXP, SP80BEXP, SP70B, SP80B, SP10.
        Map<String, DeviceType> treeMap = new TreeMap<>(new PrefixComparator());
        treeMap.putAll(deviceTypes);
        for (String prefix : treeMap.keySet()) {
            // The first prefix the name starts with wins, and that is the longest match. Example
            // "SP80B-X": SP70BEXP, SP80BEXP and SP70B fail, then SP80B matches before SP10 is
            // tried.
            if (broadcastName.startsWith(prefix)) {
                return treeMap.get(prefix);
            }
        }
        // No registered prefix starts the name; as with an empty name, null goes on to
        // DeviceFactory.
        return null;
    }

    /**
     * 说明设备所属类型与蓝牙广播名称前缀的对应关系; false when the prefix is empty or already mapped
     */
    public boolean defineBTPrefix(DeviceType type, String BTPrefix) {
        // Keys are never removed, so a prefix cannot be pointed at another type once it is mapped.
        // A new, longer prefix still takes precedence over a shorter one: mapping "SP80BX" to
        // SP70B makes "SP80BX1" an SP70B even though it also starts with SP80B.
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
        // While a scan runs, a second call does nothing and reports nothing, not even an error.
        if (scanning) {
            return;
        }
        // The first callback is kept; later calls ignore the argument.
        if (this.scanCallback == null) {
            this.scanCallback = new WeakReference<>(leScanCallback).get();
        }
        // Missing or disabled Bluetooth is reported through onScanError and leaves scanning false,
        // so a later call can try again.
        if (this.bluetoothAdapter == null) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        } else if (!this.bluetoothAdapter.isEnabled()) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
        } else {
            if (this.leScanner == null) {
                // Read only after Bluetooth is known to be on, then kept for every later scan.
                this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            // No filters or settings are given, so every advertising device is reported to
            // leScanCallback.
            leScanner.startScan(this.leScanCallback);
            // Set only after startScan returns, so a scan that throws leaves scanning false.
            scanning = true;
            // The timeout is in milliseconds, the unit Timer.schedule uses; for example 10000
            // stops the scan ten seconds later.
            if (scanTimeout > 0) {
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, so for a timed stop onScanComplete also
                        // arrives there.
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
        // When Bluetooth is absent or off, only the error is reported; the scanner, scanning and
        // scanTimer are left as they are.
        if (this.bluetoothAdapter == null) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
        } else if (!this.bluetoothAdapter.isEnabled()) {
            this.scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
        } else if (leScanner != null) {
            // stopScan needs the same ScanCallback object that startScan got, which is why
            // leScanCallback is kept as a field.
            leScanner.stopScan(leScanCallback);
            scanning = false;
            if (scanTimer != null) {
                // Cancelling stops a pending timeout from calling stopLeScan again after a manual
                // stop. On a timed stop this cancels the Timer from inside its own task, which
                // lets that task finish.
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
        // A null device is ignored without any callback.
        if (bluetoothDevice == null) {
            return;
        }
        // The advertised name picks the type. The field is overwritten, and any earlier device is
        // not disconnected here.
        this.device = DeviceFactory.getInstance().createDevice(matchDeviceType(bluetoothDevice.getName()));
        if (this.device == null) {
            Log.e(tag, "创建设备失败");
            // Reported at once on the caller's thread, before any link exists.
            connectCallback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_DEVICETYPE);
            return;
        }
        // The factory receives the context, the Android device and the new ValberiaDevice, so the
        // link it builds can deliver frames and status to that device.
        this.communicationManager = CommunicationFactory.getInstance().createCommunication(this.context, bluetoothDevice, this.device);
        if (this.communicationManager == null) {
            Log.e(tag, "创建通信方式失败");
            connectCallback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_BLUETOOTHTYPE);
            return;
        }
        // Listener and link are attached before connect, because the link reports to the device as
        // soon as its GATT callbacks start.
        this.device.setOnOperateListener(operateListener);
        this.device.setCommunicationManager(this.communicationManager);
        // The outcome arrives later through connectCallback, from the link's callback thread.
        this.device.connect(connectCallback);
    }

    public void setOnOperateListener(OnOperateListener listener) {
        // Stored even when no device exists yet, so the next connect attaches it; a current device
        // receives it at once.
        this.operateListener = listener;
        if (device != null) {
            device.setOnOperateListener(listener);
        }
    }

    /**
     * 获取数据; like the other operations, this does nothing unless a connected device exists
     */
    public void getData() {
        // isConnected gates every operation, so a call made before notifications are on, or after
        // a failure, is dropped without any callback.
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
        // Only the device receives these parameters; getIdealPredictedValues uses its own
        // UserParams argument instead.
        if (device != null && device.isConnected()) {
            device.setUserParams(userParams);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (device != null) {
            // The field is cleared straight after the close is requested, so operations are
            // refused from then on, even before the link reports CONNECT_DISCONNECTED.
            device.disconnect();
            device = null;
        }
    }

    /**
     * 预计值: from height (cm), age, sex (and for GLI and SBPT the ethnicity) with the standard's published
     * equations. The indices a standard has no equation for keep 0.0.
     */
    public IdealPredictedValues getIdealPredictedValues(UserParams userParams, int ethnicity) {
        // A new object on every call; nothing is cached between calls.
        IdealPredictedValues values = new IdealPredictedValues();
        // Any sex value other than FEMALE is computed as male.
        boolean male = userParams.getSex() != UserParams.Sex.FEMALE;
        // Age in years and height in centimetres are used as given; the only limits are the age
        // clamps inside the ECCS and GLI branches.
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
                // VC has no row of its own and takes the IVC value.
                values.setVC(values.getIVC());
                values.setFVC(c[1][0] * h + c[1][1] * a + c[1][2]);
                // Example for a male of 175 cm aged 40: FEV1 = 4.30*1.75 - 0.029*40 - 2.49 = 3.875
                // L.
                values.setFEV1(c[2][0] * h + c[2][1] * a + c[2][2]);
                // This row's height coefficient is 0, so the ratio depends on age alone: a male
                // aged 40 gets 87.21 - 0.18*40 = 80.01.
                values.setFEV1FVC(c[3][0] * h + c[3][1] * a + c[3][2]);
                values.setPEF(c[4][0] * h + c[4][1] * a + c[4][2]);
                values.setFEF25(c[5][0] * h + c[5][1] * a + c[5][2]);
                values.setFEF50(c[6][0] * h + c[6][1] * a + c[6][2]);
                values.setFEF75(c[7][0] * h + c[7][1] * a + c[7][2]);
                values.setFEF2575(c[8][0] * h + c[8][1] * a + c[8][2]);
                break;
            }
            case KNUDSON: {
                // Knudson et al. 1983 by age group (male 6-11, 12-24, 25+; female 6-10, 11-19, 20-69, 70+),
                // height in cm; younger ages take the youngest group.
                int group = male ? (age < 12 ? 0 : age < 25 ? 1 : 2) : (age < 11 ? 0 : age < 20 ? 1 : age < 70 ? 2 : 3);
                double[][] c = (male ? KNUDSON_MALE : KNUDSON_FEMALE)[group];
                double[] v = new double[c.length];
                for (int i = 0; i < c.length; i++) {
                    // Height is in centimetres here. For a male of 175 cm aged 30, FVC =
                    // 0.0844*175 - 0.0298*30 - 8.7818 = 5.094 L. Only one row across both tables
                    // has a non-zero age-squared term.
                    v[i] = c[i][0] * height + c[i][1] * age + c[i][2] + c[i][3] * age * age;
                }
                // The v entries follow the table's row order. PEF, IVC, VC, FEF25, FEV6 and
                // FEV1FEV6 have no Knudson row and stay 0.0.
                values.setFVC(v[0]);
                values.setFEV1(v[1]);
                values.setFEF50(v[2]);
                values.setFEF75(v[3]);
                values.setFEF2575(v[4]);
                values.setFEV1FVC(v[5]);
                break;
            }
            case USA: {
                // Hankinson et al. 1999 (NHANES III), Caucasian: b0 + b1*age + b2*age^2 + b3*height^2,
                // the youth row below 20 years for males and 18 for females.
                double[][] c = male ? (age < 20 ? NHANES_MALE_YOUTH : NHANES_MALE_ADULT)
                        : (age < 18 ? NHANES_FEMALE_YOUTH : NHANES_FEMALE_ADULT);
                double[] v = new double[c.length];
                for (int i = 0; i < c.length; i++) {
                    // Height is in centimetres and squared. For a male of 175 cm aged 40 (adult
                    // row), FEV1 = 0.5536 - 0.01303*40 - 0.000172*1600 + 0.00014098*30625 = 4.075
                    // L.
                    v[i] = c[i][0] + c[i][1] * age + c[i][2] * age * age + c[i][3] * height * height;
                }
                values.setFEV1(v[0]);
                values.setFVC(v[1]);
                values.setPEF(v[2]);
                values.setFEF2575(v[3]);
                values.setFEV6(v[4]);
                // The two ratios are not taken from the table; each is linear in age only. A male
                // aged 40 gets 88.066 - 0.2066*40 = 79.802 and 87.340 - 0.1382*40 = 81.812.
                values.setFEV1FVC(male ? 88.066 - 0.2066 * age : 90.809 - 0.2125 * age);
                values.setFEV1FEV6(male ? 87.340 - 0.1382 * age : 90.107 - 0.1563 * age);
                break;
            }
            case GLI: {
                // GLI-2012 (Quanjer et al. 2012), the median: exp(a0 + a1*ln(height) + a2*ln(age) + the
                // ethnic term + Mspline(age)); ethnicity 0 Caucasian, 1 African American, 2 North East Asian,
                // 3 South East Asian, 4 Other/mixed. Ages outside the Mspline table take its nearest end.
                double[][] c = male ? GLI_MALE : GLI_FEMALE;
                // Row i of the coefficients pairs with spline row i, and each spline row supplies
                // its own length to the clamp below.
                double[][] spline = male ? GLI_SPLINE_MALE : GLI_SPLINE_FEMALE;
                double[] v = new double[c.length];
                for (int i = 0; i < c.length; i++) {
                    // The age is clamped to 3..length+2, which keeps the spline index (int)a - 3
                    // within 0..length-1. For example, age 2 is used as 3 (index 0), and age 45.6
                    // gives index 42, the whole year below with no interpolation. The clamped age
                    // also enters ln(a).
                    double a = Math.min(Math.max(age, 3), spline[i].length + 2);
                    // Height enters ln() in centimetres. Ethnicity 0 adds nothing, and ethnicities
                    // 1 to 4 add columns 3 to 6 of the row.
                    v[i] = Math.exp(c[i][0] + c[i][1] * Math.log(height) + c[i][2] * Math.log(a)
                            + (ethnicity > 0 ? c[i][2 + ethnicity] : 0) + spline[i][(int) a - 3]);
                }
                values.setFEV1(v[0]);
                values.setFVC(v[1]);
                // The ratio row gives a fraction such as 0.78, which is stored as a percentage,
                // 78.
                values.setFEV1FVC(v[2] * 100);
                // PEF, IVC, VC, FEF25, FEF50, FEV6 and FEV1FEV6 have no GLI row and stay 0.0.
                values.setFEF2575(v[3]);
                values.setFEF75(v[4]);
                break;
            }
            case SBPT: {
                // SBPT: ethnicity 1 Black (Prata et al. 2018), otherwise white (Pereira et al. 2007). A row with
                // log 1 is exp(constant + height*ln(cm) + age*ln(years)); a null row has no equation.
                double[][] c = ethnicity == 1 ? (male ? SBPT_BLACK_MALE : SBPT_BLACK_FEMALE)
                        : (male ? SBPT_WHITE_MALE : SBPT_WHITE_FEMALE);
                double[] v = new double[c.length];
                for (int i = 0; i < c.length; i++) {
                    // Only the Black tables contain null rows (FEV6 and FEV1/FEV6), so for
                    // ethnicity 1 those two indices stay 0.0.
                    if (c[i] == null) {
                        continue;
                    }
                    // Column 3 picks the form: 0 means linear with height in centimetres, anything
                    // else the log form. For a white male of 175 cm aged 40, FVC = 0.0517*175 -
                    // 0.0207*40 - 3.18 = 5.040 L, and FEF50 = exp(-0.529*ln 40 + 3.55), about
                    // 4.95.
                    v[i] = c[i][3] == 0 ? c[i][0] * height + c[i][1] * age + c[i][2]
                            : Math.exp(c[i][0] * Math.log(height) + c[i][1] * Math.log(age) + c[i][2]);
                }
                values.setFVC(v[0]);
                values.setFEV6(v[1]);
                values.setFEV1(v[2]);
                values.setFEV1FVC(v[3]);
                values.setFEV1FEV6(v[4]);
                values.setPEF(v[5]);
                values.setFEF50(v[6]);
                values.setFEF75(v[7]);
                values.setFEF2575(v[8]);
                break;
            }
        }
        return values;
    }

    // ECCS rows {height, age, constant}: IVC, FVC, FEV1, FEV1/VC %, PEF, MEF75 (FEF25), MEF50, MEF25 (FEF75), FEF25-75
    private static final double[][] ECCS_MALE = {{6.10, -0.028, -4.65}, {5.76, -0.026, -4.34}, {4.30, -0.029, -2.49},
            {0, -0.18, 87.21}, {6.14, -0.043, 0.15}, {5.46, -0.029, -0.47}, {3.79, -0.031, -0.35},
            {2.61, -0.026, -1.34}, {1.94, -0.043, 2.70}};
    /**
     * Same row order and columns as ECCS_MALE, used whenever sex is FEMALE.
     */
    private static final double[][] ECCS_FEMALE = {{4.66, -0.026, -3.28}, {4.43, -0.026, -2.89}, {3.95, -0.025, -2.60},
            {0, -0.19, 89.10}, {5.50, -0.030, -1.11}, {3.22, -0.025, 1.60}, {2.45, -0.025, 1.16},
            {1.05, -0.025, 1.11}, {1.25, -0.034, 2.92}};
    // Knudson rows {height, age, constant, age^2} by age group: FVC, FEV1, FEF50, FEF75, FEF25-75, FEV1/FVC %
    private static final double[][][] KNUDSON_MALE = {
            {{0.0409, 0, -3.3756, 0}, {0.0348, 0, -2.8142, 0}, {0.0378, 0, -2.5454, 0}, {0.0171, 0, -1.0149, 0},
                    {0.0338, 0, -2.3197, 0}, {-0.0813, 0, 100.4389, 0}},
            {{0.059, 0.0739, -6.8865, 0}, {0.0519, 0.0636, -6.1181, 0}, {0.0543, 0.115, -6.3851, 0},
                    {0.0397, -0.0057, -4.2421, 0}, {0.0539, 0.0749, -6.199, 0}, {-0.0813, 0, 100.4389, 0}},
            {{0.0844, -0.0298, -8.7818, 0}, {0.0665, -0.0292, -6.5147, 0}, {0.0684, -0.0366, -5.5409, 0},
                    {0.031, -0.023, -2.4827, 0}, {0.0579, -0.0363, -4.5175, 0}, {0, -0.105, 86.6862, 0}}};
    /**
     * Four groups to match the four-way female group index. Its first-group FEF50 row has no
     * height term, and its second-group FEF75 row is the only Knudson row with an age-squared
     * term.
     */
    private static final double[][][] KNUDSON_FEMALE = {
            {{0.043, 0, -3.7486, 0}, {0.0336, 0, -2.7578, 0}, {0, 0.1846, 0.7362, 0}, {0.0109, 0, -0.1657, 0},
                    {0.022, 0, -0.8119, 0}, {-0.1909, 0.6655, 109.9739, 0}},
            {{0.0416, 0.0699, -4.447, 0}, {0.0351, 0.0694, -3.7622, 0}, {0.0288, 0.1111, -2.304, 0},
                    {0.0243, 0.2923, -4.4009, -0.0075}, {0.0279, 0.1275, -2.8007, 0}, {-0.1909, 0.6655, 109.9739, 0}},
            {{0.0444, -0.0169, -3.1947, 0}, {0.0332, -0.019, -1.821, 0}, {0.0321, -0.024, -0.4371, 0},
                    {0.0174, -0.0254, -0.1822, 0}, {0.03, -0.0309, -0.4057, 0}, {-0.1852, -0.1896, 121.6777, 0}},
            {{0.0313, -0.0296, -0.1889, 0}, {0.0143, -0.0397, 2.6539, 0}, {0.0118, -0.0755, 6.2402, 0},
                    {0, -0.0172, 1.8894, 0}, {0, -0.0615, 6.3706, 0}, {-0.1852, -0.1896, 121.6777, 0}}};
    // SBPT rows {height, age, constant, log}: FVC, FEV6, FEV1, FEV1/FVC %, FEV1/FEV6 %, PEF, FEF50, FEF75, FEF25-75
    private static final double[][] SBPT_WHITE_MALE = {{0.0517, -0.0207, -3.18, 0}, {0.0521, -0.0229, -3.179, 0},
            {0.0338, -0.0252, -0.789, 0}, {-0.175, -0.197, 120.3, 0}, {-0.165, -0.151, 117.1, 0},
            {0.830, -0.114, -1.43, 1}, {0, -0.529, 3.55, 1}, {0, -1.071, 4.46, 1}, {0, -0.687, 3.93, 1}};
    /**
     * Unlike the white male table, its FEF50, FEF75 and FEF25-75 rows carry a non-zero height
     * exponent in the log form.
     */
    private static final double[][] SBPT_WHITE_FEMALE = {{0.0441, -0.0189, -2.848, 0}, {0.0437, -0.0196, -2.769, 0},
            {0.0314, -0.0203, -1.353, 0}, {-0.140, -0.158, 111.5, 0}, {-0.107, -0.141, 105.9, 0},
            {1.442, -0.125, -4.863, 1}, {0.839, -0.444, -1.369, 1}, {1.097, -0.952, -1.922, 1}, {0.998, -0.588, -1.852, 1}};
    /**
     * Its PEF row is linear (flag 0), while the white tables use the log form; the FEV6 and
     * FEV1/FEV6 rows are null.
     */
    private static final double[][] SBPT_BLACK_MALE = {{0.048, -0.019, -2.931, 0}, null,
            {0.033, -0.024, -0.989, 0}, {-0.134, -0.189, 112.0, 0}, null,
            {0.059, -0.048, 1.903, 0}, {0, -0.517, 3.383, 1}, {0, -0.956, 3.872, 1}, {0, -0.670, 3.735, 1}};
    /**
     * Its PEF row has a zero height coefficient, so PEF depends on age alone; the two null rows
     * stay 0.0.
     */
    private static final double[][] SBPT_BLACK_FEMALE = {{0.035, -0.013, -1.83, 0}, null,
            {0.025, -0.017, -0.69, 0}, {-0.074, -0.200, 103.2, 0}, null,
            {0, -0.029, 8.134, 0}, {0, -0.436, 2.862, 1}, {0, -1.01, 3.805, 1}, {0, -0.625, 3.32, 1}};
    // GLI rows {a0, a1 (ln height), a2 (ln age), African American, North East Asian, South East Asian, Other/mixed}:
    // FEV1, FVC, FEV1/FVC (ratio), FEF25-75, FEF75; the Mspline in the same order, one value a year from 3 years
    private static final double[][] GLI_MALE = {{-10.342, 2.2196, 0.0574, -0.1589, -0.0351, -0.0881, -0.0708},
            {-11.2281, 2.4135, 0.0865, -0.1684, -0.0405, -0.1177, -0.0825},
            {0.7403, -0.1595, -0.0366, 0.0079, 0.0055, 0.0283, 0.0106},
            {-6.9189, 1.6895, -0.1425, -0.1384, -0.0327, -0.0094, -0.0531},
            {-9.1978, 2.1023, -0.3656, -0.2879, 0.1142, 0.1364, -0.0272}};
    /**
     * Same seven columns and row order as GLI_MALE; row i pairs with row i of GLI_SPLINE_FEMALE.
     */
    private static final double[][] GLI_FEMALE = {{-9.6987, 2.1211, -0.027, -0.1484, -0.0149, -0.1208, -0.0708},
            {-10.403, 2.2633, 0.0234, -0.1555, -0.0262, -0.1516, -0.0833},
            {0.5506, -0.1078, -0.0544, 0.0055, 0.0088, 0.0285, 0.0106},
            {-5.1682, 1.4066, -0.2618, -0.1244, -0.0799, -0.0398, -0.0531},
            {-8.2711, 2.0092, -0.5252, -0.3004, 0.0496, 0.0704, -0.0272}};
    /**
     * Row i belongs to row i of GLI_MALE, and entry k is the term for age k + 3, so entry 0 serves
     * age 3; an age past the row's end reuses its last entry.
     */
    private static final double[][] GLI_SPLINE_MALE = {
            {-0.1133230622, -0.0892601186, -0.0752420061, -0.0787419775, -0.0822026483, -0.0778301622, -0.0691240309,
            -0.0549191373, -0.0395487194, -0.0175605902, 0.016942924, 0.0612203578, 0.106826235, 0.146004943,
            0.1743911389, 0.1923745447, 0.2028810421, 0.2080650726, 0.2091123164, 0.2071456302, 0.2029590925,
            0.197041923, 0.189938684, 0.1821324805, 0.1739285226, 0.1655809617, 0.1574146902, 0.1494648728,
            0.1416572501, 0.1339903349, 0.1264626457, 0.1190355393, 0.1115898681, 0.1040063042, 0.0962413352,
            0.0883261182, 0.0802801547, 0.072098326, 0.0637753175, 0.055363805, 0.0469393466, 0.0385548346,
            0.0302199933, 0.0218960234, 0.013511685, 0.0050165364, -0.0036398075, -0.0124994715, -0.0215737385,
            -0.0308700995, -0.0404160578, -0.0502315535, -0.0603055286, -0.0706263907, -0.0811909021, -0.0919926314,
            -0.1030183237, -0.114252768, -0.1256800286, -0.1372741752, -0.1489968033, -0.1608086778, -0.1726866335,
            -0.184622554, -0.1966076681, -0.2086366843, -0.2207005883, -0.2327827516, -0.2448646973, -0.2569314373,
            -0.2689718713, -0.2809709301, -0.29291276, -0.3047812815, -0.3165604545, -0.328235143, -0.3397948312,
            -0.3512337601, -0.3625472469, -0.3737321756, -0.3847871602, -0.395711847, -0.4065078027, -0.4171766366,
            -0.4277204305, -0.438142348, -0.4484460612, -0.4586344998, -0.46871016, -0.47867534, -0.488532509,
            -0.4982840794, -0.5079323727},
            {-0.0937836046, -0.0731354197, -0.058879957, -0.0591159738, -0.0631941875, -0.0622323105, -0.0547039057,
            -0.0418209444, -0.0307750149, -0.0178332387, 0.0038413049, 0.0346104287, 0.0692708105, 0.1020454897,
            0.1287091686, 0.1478490875, 0.1603151094, 0.1671593941, 0.1697221481, 0.1692321399, 0.1665432536,
            0.1623156806, 0.157092735, 0.1512934481, 0.1451068833, 0.1386819644, 0.1322668672, 0.1258762122,
            0.1194598446, 0.1130490031, 0.1067358048, 0.1005506352, 0.0944993178, 0.0885315082, 0.0825678893,
            0.0765373034, 0.0704024785, 0.0641290743, 0.0576779429, 0.051046568, 0.0442725501, 0.0373873867,
            0.030394993, 0.0232777832, 0.0160207696, 0.0086233609, 0.001072775, -0.0066477057, -0.0145424062,
            -0.022604908, -0.0308452436, -0.0392749247, -0.0479015797, -0.0567355573, -0.0657828259, -0.0750485904,
            -0.0845312155, -0.0942145269, -0.1040788765, -0.114093666, -0.1242189519, -0.1344137192, -0.1446515497,
            -0.154914171, -0.1651814951, -0.1754397631, -0.185681902, -0.1959019783, -0.20609542, -0.2162605423,
            -0.2263936989, -0.2364853327, -0.2465233248, -0.2564963164, -0.266395583, -0.2762121339, -0.2859392769,
            -0.2955732573, -0.305111275, -0.3145507959, -0.3238898578, -0.3331274889, -0.3422641106, -0.3512998586,
            -0.3602348863, -0.3690702328, -0.3778075723, -0.3864486123, -0.3949950871, -0.4034485849, -0.411810883,
            -0.4200838527, -0.4282693296},
            {-0.0220745, -0.01315842, -0.01254906, -0.01665586, -0.01687449, -0.01401177, -0.01350281, -0.01425778,
            -0.01079309, -0.002135651, 0.009549551, 0.02147073, 0.03153645, 0.03845005, 0.0420622, 0.04316498,
            0.04268467, 0.04139626, 0.03966578, 0.03772019, 0.03567311, 0.03354901, 0.03137202, 0.02920123,
            0.0271171, 0.0251714, 0.02337699, 0.02173641, 0.02024706, 0.01888102, 0.0175758, 0.01627831, 0.01492547,
            0.01349116, 0.01199196, 0.0104639, 0.00892685, 0.007397653, 0.005897462, 0.004452641, 0.00307559,
            0.001772801, 0.0005435283, -0.0006249722, -0.00176727, -0.002922558, -0.004113744, -0.005341362,
            -0.006600782, -0.00789616, -0.009231057, -0.01060586, -0.01201267, -0.01344007, -0.01487838, -0.01631871,
            -0.01775467, -0.01918462, -0.02060533, -0.02201714, -0.02342142, -0.02482044, -0.02621474, -0.02760706,
            -0.02900093, -0.03039789, -0.03179437, -0.03318468, -0.03456287, -0.03592252, -0.03725948, -0.03857201,
            -0.03985978, -0.04112299, -0.04236159, -0.04357641, -0.04476868, -0.04593945, -0.04708998, -0.04822152,
            -0.04933507, -0.05043144, -0.05151148, -0.05257622, -0.05362664, -0.05466369, -0.05568811, -0.05670048,
            -0.05770117, -0.05869058, -0.05966908, -0.060637, -0.06159463},
            {-0.352046392, -0.355042996, -0.361698346, -0.367393576, -0.358329097, -0.332304965, -0.296108019,
            -0.25402451, -0.20321289, -0.143260073, -0.076107359, -0.006022883, 0.05879222, 0.112625116, 0.154065924,
            0.183980993, 0.203282623, 0.213778593, 0.217957051, 0.21780743, 0.214863069, 0.210103325, 0.204168191,
            0.19756673, 0.190706167, 0.183859626, 0.177102707, 0.170471793, 0.163995761, 0.157697374, 0.151586404,
            0.145569089, 0.139498658, 0.133251166, 0.126723272, 0.119829034, 0.112497239, 0.104676638, 0.096351449,
            0.087515897, 0.078167084, 0.068304515, 0.057929689, 0.047045755, 0.03565723, 0.023769281, 0.011386667,
            -0.001485146, -0.01483988, -0.028670594, -0.04296981, -0.057729627, -0.072941809, -0.088597871,
            -0.104687668, -0.121172331, -0.137990101, -0.155083602, -0.172400404, -0.189892576, -0.207516292,
            -0.225231471, -0.243001453, -0.260792705, -0.278574555, -0.296318954, -0.314001856, -0.331607192,
            -0.349121656, -0.366533108, -0.383830482, -0.401003703, -0.418043602, -0.43494185, -0.451690887,
            -0.468283865, -0.484714593, -0.500977482, -0.517067504, -0.532980148, -0.548713231, -0.564269377,
            -0.579651849, -0.594863828, -0.609908411, -0.624788619, -0.639507394, -0.654067607},
            {-0.257937769, -0.2852303, -0.277549882, -0.279671248, -0.29990324, -0.314295835, -0.30915469,
            -0.279357293, -0.222252253, -0.141412972, -0.047410576, 0.048787155, 0.136745969, 0.207384353,
            0.257923103, 0.289507524, 0.305399631, 0.31061217, 0.308618885, 0.301810834, 0.291606239, 0.278962177,
            0.264970818, 0.250429675, 0.236138642, 0.22276102, 0.21052067, 0.1992779, 0.18885311, 0.179035216,
            0.169617593, 0.160501484, 0.15143397, 0.142166266, 0.132598182, 0.122638151, 0.112204258, 0.101217649,
            0.08962945, 0.077467072, 0.064739562, 0.051429951, 0.03748418, 0.022792544, 0.007214338, -0.009350396,
            -0.026970142, -0.045688325, -0.065500979, -0.086370906, -0.108231209, -0.131018137, -0.154651103,
            -0.179026253, -0.204040602, -0.229594439, -0.255596757, -0.281951474, -0.30854934, -0.335277649,
            -0.362037258, -0.388748736, -0.41535026, -0.441796403, -0.468048508, -0.494069002, -0.51982499,
            -0.545290228, -0.570453537, -0.595307469, -0.619848355, -0.644074895, -0.667990025, -0.691600162,
            -0.71490926, -0.737921822, -0.760643801, -0.783081377, -0.80524012, -0.827126709, -0.848745377,
            -0.870098841, -0.891192032, -0.912032256, -0.932627241, -0.952983564, -0.973107996, -0.993007144}};
    /**
     * Indexed like GLI_SPLINE_MALE: entry k serves age k + 3 for the matching GLI_FEMALE row.
     */
    private static final double[][] GLI_SPLINE_FEMALE = {
            {-0.2311081682, -0.1817484965, -0.1548415627, -0.1451972063, -0.1310395126, -0.1124754957, -0.0896807261,
            -0.0573476736, -0.0172083499, 0.0273533022, 0.0709281316, 0.1086288153, 0.1379293088, 0.1582679761,
            0.1710660747, 0.1784904743, 0.1823234058, 0.1839058476, 0.1841007689, 0.183179284, 0.1812498159,
            0.1784736511, 0.1752865392, 0.1720620703, 0.1689525005, 0.1658335981, 0.1625464309, 0.159029473,
            0.1552696418, 0.1512117498, 0.1467492541, 0.1418494365, 0.1365080264, 0.1307501791, 0.1245841063,
            0.1180493758, 0.111186041, 0.1040208072, 0.0965858154, 0.0889139012, 0.0810515449, 0.0730606465,
            0.0649877857, 0.056848548, 0.0486138634, 0.0402700231, 0.0318067002, 0.0231966359, 0.0144120469,
            0.0054360064, -0.0037443783, -0.0131361813, -0.0227368051, -0.0325505985, -0.0425906144, -0.0528597065,
            -0.0633529599, -0.0740671946, -0.0849958406, -0.0961317733, -0.1074750464, -0.1190269354, -0.1307912904,
            -0.142771313, -0.154964235, -0.1673585666, -0.1799291385, -0.1926478279, -0.2054907403, -0.2184336089,
            -0.2314522525, -0.2445224884, -0.2576196994, -0.2707177335, -0.2837903596, -0.2968135002, -0.3097671325,
            -0.3226324468, -0.3353933817, -0.3480405206, -0.3605665884, -0.3729667532, -0.3852384709, -0.3973798518,
            -0.409390397, -0.4212709093, -0.4330226374, -0.444647353, -0.4561465714, -0.4675219907, -0.4787754924,
            -0.4899092029, -0.5009252777},
            {-0.1940455645, -0.1530027383, -0.1275923499, -0.1153052441, -0.104454551, -0.0918028421, -0.0730829618,
            -0.046126932, -0.0153764784, 0.016551431, 0.047320146, 0.0748851408, 0.0977463082, 0.1150736627,
            0.1272977418, 0.1355075294, 0.1406282993, 0.1436474138, 0.1453302044, 0.1460390968, 0.1458701852,
            0.1449428446, 0.1436267241, 0.142211366, 0.1407715964, 0.1391997604, 0.1374412928, 0.135494281,
            0.1333302558, 0.1308780759, 0.12804587, 0.1248113733, 0.1212035641, 0.1172380645, 0.1128895888,
            0.1081718338, 0.1031073091, 0.0976999409, 0.0919395885, 0.0858254193, 0.0793895885, 0.0726876297,
            0.0657740902, 0.0586776145, 0.0513841344, 0.0438890046, 0.0361966475, 0.0283037759, 0.0202066488,
            0.0119053924, 0.0033969798, -0.0053239753, -0.0142581622, -0.0234112606, -0.0327972392, -0.042417299,
            -0.0522601849, -0.0623131852, -0.0725566655, -0.0829751325, -0.0935580312, -0.1043012591, -0.1152038962,
            -0.1262616238, -0.1374669246, -0.1488084706, -0.1602683684, -0.1718275572, -0.1834685335, -0.1951731434,
            -0.2069212422, -0.2186928119, -0.2304680054, -0.2422275711, -0.253951742, -0.2656213516, -0.2772199024,
            -0.2887316607, -0.3001429004, -0.3114451168, -0.3226325692, -0.3337016746, -0.3446508015, -0.3554791421,
            -0.3661873338, -0.3767769038, -0.3872496475, -0.3976077522, -0.4078530311, -0.4179873634, -0.4280126532,
            -0.4379309514, -0.4477443358},
            {-0.0442723353, -0.028625249, -0.0233276231, -0.0258922448, -0.0242802202, -0.0185358647, -0.0144706835,
            -0.0106432261, -0.0029300577, 0.0079970022, 0.019432873, 0.0289382575, 0.0355276165, 0.0393051951,
            0.0409133172, 0.0410630505, 0.0402885045, 0.0388661844, 0.0370460945, 0.0350036362, 0.0329046589,
            0.0308562988, 0.0288863528, 0.0270169755, 0.0252970423, 0.023733111, 0.0222709516, 0.0208478273,
            0.0194234029, 0.0179737646, 0.0164734826, 0.0149128258, 0.0132822783, 0.0115990503, 0.0098877554,
            0.008173432, 0.0064901053, 0.0048736738, 0.0033564704, 0.0019590454, 0.0006891123, -0.0004546229,
            -0.0014839016, -0.0024074221, -0.0032337689, -0.0039700439, -0.0046250396, -0.0052142881, -0.0057581972,
            -0.0062779478, -0.0067874414, -0.0072933096, -0.0077957958, -0.0082933603, -0.008787094, -0.0092834424,
            -0.0097895662, -0.0103139218, -0.0108683318, -0.0114595292, -0.0120916456, -0.0127624347, -0.0134654283,
            -0.0141964791, -0.0149511397, -0.0157226974, -0.0165027819, -0.0172844426, -0.0180639173, -0.0188384507,
            -0.019606221, -0.0203649397, -0.0211121989, -0.0218453866, -0.0225630696, -0.0232648293, -0.0239514132,
            -0.0246239882, -0.0252841331, -0.0259334563, -0.0265731193, -0.0272040984, -0.0278271697, -0.0284430112,
            -0.0290519267, -0.0296542348, -0.0302502947, -0.0308402114, -0.0314240032, -0.032001677, -0.0325732676,
            -0.0331388451, -0.0336984825},
            {-0.677888173, -0.621291451, -0.580691001, -0.539157273, -0.4842508, -0.415392639, -0.337038562,
            -0.254672708, -0.17420381, -0.100084706, -0.035783802, 0.017434748, 0.060262855, 0.093625777,
            0.119029697, 0.138159234, 0.152334, 0.162608278, 0.1698359, 0.174695289, 0.177726463, 0.179344926,
            0.179875837, 0.179583787, 0.178684996, 0.17732616, 0.175545862, 0.173364703, 0.170802523, 0.16787833,
            0.164607253, 0.160966065, 0.156911954, 0.152410907, 0.147436715, 0.141969646, 0.135995347, 0.129503303,
            0.122484607, 0.114933355, 0.106846611, 0.098223909, 0.089066839, 0.07937869, 0.069164164, 0.058435243,
            0.04722216, 0.035556391, 0.023467118, 0.010981426, -0.001875509, -0.015080265, -0.028611024,
            -0.042447441, -0.056570057, -0.070951523, -0.08555835, -0.100359523, -0.115326587, -0.130433424,
            -0.145656046, -0.160972422, -0.176362302, -0.191807076, -0.207289633, -0.222794239, -0.238305487,
            -0.25380573, -0.269277963, -0.284706572, -0.300077224, -0.315376768, -0.330593144, -0.345715297,
            -0.360733099, -0.375637281, -0.390419365, -0.405071608, -0.419586943, -0.433958938, -0.448183564,
            -0.462261652, -0.476194759, -0.489984453, -0.503632306, -0.517139892, -0.530508787, -0.543740566},
            {-0.6278383197, -0.5709076058, -0.5238188733, -0.494620714, -0.4744351319, -0.4403097723, -0.3775780339,
            -0.2894010002, -0.1852762382, -0.076811419, 0.0229589075, 0.1055333405, 0.1689521751, 0.2155647468,
            0.2488719278, 0.2731358162, 0.291023412, 0.3033852001, 0.3103802841, 0.3125536629, 0.311168478,
            0.3075999628, 0.3028185823, 0.297501523, 0.2921090269, 0.2865462354, 0.2806171481, 0.2742657765,
            0.2675943691, 0.2606702511, 0.2533885183, 0.2454668267, 0.2366827385, 0.2269500468, 0.2162608863,
            0.2046596641, 0.1923112232, 0.1793020722, 0.1655997578, 0.1511300677, 0.1358243878, 0.1196527569,
            0.1025862466, 0.0846187414, 0.065733763, 0.0459686657, 0.0254038553, 0.0041280263, -0.017792333,
            -0.0403267919, -0.0634445249, -0.0871387004, -0.1113957282, -0.1361785431, -0.1614387033, -0.1871330888,
            -0.2132045738, -0.2395695526, -0.266136527, -0.2928130316, -0.3195113466, -0.3461499966, -0.3726607829,
            -0.3989978842, -0.4251234904, -0.4509984919, -0.4765877981, -0.5018611149, -0.5268012581, -0.5513992404,
            -0.5756472808, -0.5995404925, -0.6230736452, -0.646241359, -0.6690403852, -0.6914704086, -0.7135396518,
            -0.7352594533, -0.7566423869, -0.7777018998, -0.7984496762, -0.8188980862, -0.8390618495, -0.8589562867,
            -0.8785970213, -0.8979981571, -0.9171718645, -0.9361280271}};
    // NHANES III rows {b0, b1, b2, b3}: FEV1, FVC, PEF, FEF25-75, FEV6
    private static final double[][] NHANES_MALE_YOUTH = {{-0.7453, -0.04106, 0.004477, 0.00014098},
            {-0.2584, -0.20415, 0.010133, 0.00018642}, {-0.5962, -0.12357, 0.013135, 0.00024962},
            {-1.0863, 0.13939, 0, 0.00010345}, {-0.3119, -0.18612, 0.009717, 0.00018188}};
    /**
     * Same columns as NHANES_MALE_YOUTH. Each row's height-squared coefficient equals the youth
     * one, so the two tables differ only in the intercept and age terms.
     */
    private static final double[][] NHANES_MALE_ADULT = {{0.5536, -0.01303, -0.000172, 0.00014098},
            {-0.1933, 0.00064, -0.000269, 0.00018642}, {1.0523, 0.08272, -0.001301, 0.00024962},
            {2.7006, -0.04995, 0, 0.00010345}, {0.1102, -0.00842, -0.000223, 0.00018188}};
    /**
     * Used below age 18. The FEV1, FVC and FEV6 rows have b2 = 0, so they are linear in age.
     */
    private static final double[][] NHANES_FEMALE_YOUTH = {{-0.8710, 0.06537, 0, 0.00011496},
            {-1.2082, 0.05916, 0, 0.00014815}, {-3.6181, 0.60644, -0.016846, 0.00018623},
            {-2.5284, 0.52490, -0.015309, 0.00006982}, {-1.1925, 0.06544, 0, 0.00014395}};
    /**
     * Used from age 18 on; its height-squared coefficients again match the female youth table row
     * for row.
     */
    private static final double[][] NHANES_FEMALE_ADULT = {{0.4333, -0.00361, -0.000194, 0.00011496},
            {-0.3560, 0.01870, -0.000382, 0.00014815}, {0.9267, 0.06929, -0.001031, 0.00018623},
            {2.3670, -0.01904, -0.0002, 0.00006982}, {-0.1373, 0.01317, -0.000352, 0.00014395}};
}
