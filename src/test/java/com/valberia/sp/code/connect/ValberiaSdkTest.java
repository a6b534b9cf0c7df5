/*
 * Runs each ValberiaSdk job against FakeBleDevice acting as a spirometer. A test first scripts one
 * reply per command prefix with on(), then connects and starts a job. The connect callback and the
 * operate listener feed a queue as strings or ResultData, and next() reads that queue strictly in
 * order. readB and readBexp script the whole read for the B and BEXP protocols. The tests then
 * check decoded records, versions, waves and predicted values, type choice by name, delete after
 * read, the user-params frame, the ideal-value formulas, connect failures and the step timeout.
 */
package com.valberia.sp.code.connect;

import static blestub.FakeBleDevice.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import blestub.FakeBleDevice;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.IdealPredictedValues;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.protocol.Sp80bExpDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Every job through ValberiaSdk as the plugin calls it, against FakeBleDevice playing a PULMO
 * spirometer with frames as the parsers read them (code, 7-bit payload, sum & 0x7F).
 */
@RunWith(RobolectricTestRunner.class)
public class ValberiaSdkTest {
    /**
     * The advertisement every device here sends, which scanConnectAndDisconnect expects back
     * unchanged as the scan record.
     */
    private static final byte[] AD = hex("0C FF 44 54 32 34 30 35 30 36 00 00 00");
    /**
     * Holds "status n", "success op", "fail op code" and scan strings, the ResultData of a read,
     * or a raw scan record.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private FakeBleDevice dev;
    private ValberiaSdk sdk;

    private final ConnectCallback connectCallback = status -> events.add("status " + status);

    /** As the plugin: records each answer, and deletes the records after a read. */
    private final OnOperateListener listener = new OnOperateListener() {
        @Override
        public void onSuccess(int operate, ResultData data) {
            // Operation 1 is the read, so its ResultData itself is queued. Deleting inside the
            // callback makes a "success 2" follow every read, which
            // deleteAfterReadReachesTheDevice waits for.
            events.add(operate == 1 ? data : "success " + operate);
            if (operate == 1) sdk.deleteData();
        }

        @Override
        public void onFail(int operate, int errorCode) {
            events.add("fail " + operate + " " + errorCode);
        }

        @Override
        public void onDataInformation(int totalNumber) {
        }
    };

    @After
    public void tearDown() {
        if (sdk != null) sdk.disconnect();
        if (dev != null) dev.close();
    }

    /**
     * Unlike the RT test nothing is skipped: the very next event must be the expected one, or the
     * assertion after the call fails.
     */
    private Object next(int seconds) throws InterruptedException {
        Object event = events.poll(seconds, TimeUnit.SECONDS);
        assertNotNull("no answer", event);
        return event;
    }

    /** A frame: ints are bytes, int[] are 14-bit values (low 7 bits first), byte[] raw; then the checksum. */
    public static byte[] f(Object... parts) {
        // For example, f(0xE0, w(2)) gives E0 02 00 62, since 0xE0 + 2 = 226 and 226 & 0x7F =
        // 0x62.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof int[]) {
                for (int v : (int[]) part) {
                    out.write(v & 0x7F);
                    // Shift binds tighter than &, so this is (v >> 7) & 0x7F. For 470, the bytes
                    // are 0x56 then 3, and bits above 14 are lost.
                    out.write(v >> 7 & 0x7F);
                }
            } else if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else {
                // ByteArrayOutputStream.write keeps only the low 8 bits, so codes such as 0xE1 go
                // out as one byte.
                out.write((Integer) part);
            }
        }
        int sum = 0;
        for (byte b : out.toByteArray()) sum += b & 0xFF;
        out.write(sum & 0x7F);
        return out.toByteArray();
    }

    /**
     * Exists only to tag a group of ints as 14-bit values for f.
     */
    public static int[] w(int... values) {
        return values;
    }

    /** One reply per matching frame, in turn. */
    private void on(String prefix, byte[]... replies) {
        // Each reply is wrapped as its own one-frame array, so the first matching write gets the
        // first reply, the second the second, and so on. The "92" wave request relies on this.
        byte[][][] each = new byte[replies.length][][];
        for (int i = 0; i < replies.length; i++) each[i] = new byte[][]{replies[i]};
        dev.on(hex(prefix), each);
    }

    private FakeBleDevice device(String name) {
        dev = new FakeBleDevice(name, "00:11:22:33:44:55", AD);
        return dev;
    }

    /**
     * The order is: device up, SDK initialised, optional fixed type, connect, listener set. The
     * test then waits up to 5 s for status 3.
     */
    private void connect(DeviceType type) throws InterruptedException {
        dev.start();
        sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        sdk.init(true);
        BluetoothDevice device = dev.getDevice();
        // With a null type the SDK picks the type from the device name, which
        // getDataSp80bexpNewerProtocol and getDataSp10 rely on.
        if (type != null) sdk.defineBTPrefix(type, device.getName());
        sdk.connect(device, connectCallback);
        sdk.setOnOperateListener(listener);
        assertEquals("status 3", next(5));
    }

    /** The B protocol (SP80B, SP70B): reset, time, version, predicted, count, two records, end echo, delete. */
    private ResultData readB(String name, int main, int center) throws InterruptedException {
        device(name);
        on("80", f(0xF0));
        on("83", f(0xF3, 0));
        // The version bytes run son, center, main, so main 2 and center 0 give "2.0.0".
        on("82", f(0xF2, 0, 0, 0, 0, center, main));
        // Four 14-bit predicted values: 470 is read as FVC "4.70", 918 as PEF "9.18" and 825 as
        // FEV1/FVC "82.5".
        on("94 14", f(0xE4, 0, w(470, 388, 918, 825)));
        on("90", f(0xE0, w(2)));
        // The first record: number 1, year byte 24 read as 2024, day 6, height 175, and the values
        // 480, 390, 950 and 812 read as "4.80", "3.90", "9.50" and "81.2".
        on("91 00 01", f(0xE1, 0, 1, w(1), 24, 5, 6, 7, 8, 9, 0, 40, w(175), 1, 0, w(480, 390, 950, 812)));
        on("91 01 01", f(0xE1, 0, 1, w(2), 24, 5, 7, 7, 8, 9, 0, 40, w(175), 1, 0, w(470, 380, 940, 808)));
        // The closing 7E selection is answered with the frame length the B parser reads, padded
        // with zeros.
        on("91 7E", f(0xE1, 0x7E, new byte[23]));
        on("93", f(0xE3, 0));
        // Scripting comes before connect, so every reply is in place before the SDK's first write.
        connect(null);
        sdk.getData();
        return (ResultData) next(5);
    }

    /** A wave point: seven 7-bit bytes (time 24 bits, speed and volume 16), their eighth bits in byte 0. */
    private static byte[] point(int time, int speed, int volume) {
        // Each of the seven bytes is split into its low 7 bits and its bit 7. For time 200 = 0xC8,
        // bit 0 of byte 0 is set and byte 1 is 0x48.
        int[] raw = {time & 0xFF, time >> 8 & 0xFF, time >> 16, speed & 0xFF, speed >> 8, volume & 0xFF, volume >> 8};
        byte[] out = new byte[8];
        for (int i = 0; i < raw.length; i++) {
            // raw[i] >> 7 is 0 or 1 here, because every raw entry fits in 8 bits for the values
            // these tests use.
            out[0] |= (byte) ((raw[i] >> 7) << i);
            out[i + 1] = (byte) (raw[i] & 0x7F);
        }
        return out;
    }

    public static byte[] wave(int caseNo) {
        // The header gives case number and point count 3. Times 100, 200 and 300 are expected as
        // 0.01-0.03, and volumes 0x150 = 336, 0x250 = 592 and 0x350 = 848 as 0.336-0.848.
        return f(0xE2, w(caseNo, 3), point(100, 0x1164, 0x0150), point(200, 0x1264, 0x0250),
                point(300, 0x0364, 0x0350));
    }

    public static byte[] record(int n, boolean weight) {
        // The 14-bit list carries FVC 380, FEV0.5 250, FEV1/FVC 816, PEF 650, FEF75 180 and EVOL 5
        // in the places assertBexpRecords reads. The weight form adds weight 60 and two more
        // setting bytes.
        return f(0xE1, 0, 1, w(n), 24, 5, 6, 7, 8, 9, 1, 40, weight ? w(165, 60) : w(165),
                weight ? new byte[]{2, 4, 1, 0} : new byte[]{1, 0},
                w(380, 250, 310, 816, 360, 370, 650, 580, 420, 180, 350, 12, 5));
    }

    /** The BEXP protocol: reset, time, version, agreement version, then the legacy or the newer case loop. */
    private ResultData readBexp(String name, DeviceType type, int agreementMajor) throws InterruptedException {
        return readBexp(name, type, agreementMajor, wave(1));
    }

    private ResultData readBexp(String name, DeviceType type, int agreementMajor, byte[] firstWave)
            throws InterruptedException {
        // newer picks the record layout with weight and the 45-byte closing frame instead of 41.
        boolean newer = agreementMajor > 1;
        device(name);
        on("80", f(0xF0));
        on("83", f(0xF3, 0));
        on("82", f(0xF2, 0, 0, 0, 3, 2, 1));
        // The agreement version follows the same reversed order, so bytes 5, 2, agreementMajor
        // give "major.2.5".
        on("81", f(0xF1, 0, 0, 0, 5, 2, agreementMajor, 0, 0));
        on("94 14", f(0xE4, 0, w(400, 330, 700, 820, 610, 450, 210, 390, 360, 390)));
        // The per-case requests 94 01 and 94 02 serve the newer loop. Their FVC 402 and FEV6 392,
        // the first and last values, are expected as "4.02" and "3.92".
        on("94 01", f(0xE4, 1, w(1), 0, w(401, 331, 701, 821, 611, 451, 211, 391, 361, 391)));
        on("94 02", f(0xE4, 1, w(2), 0, w(402, 332, 702, 822, 612, 452, 212, 392, 362, 392)));
        on("90", f(0xE0, w(2), new byte[6]));
        on("91 00 01", record(1, newer));
        on("91 01 01", record(2, newer));
        // The first wave request gets firstWave and the second gets wave(2), so a test can swap in
        // an unusual first wave.
        on("92", firstWave, wave(2));
        on("91 7E", f(0xE1, 0x7E, new byte[newer ? 45 : 41]));
        on("93", f(0xE3, 0));
        connect(type);
        sdk.getData();
        ResultData data = (ResultData) next(5);
        assertEquals("1.2.3", data.getVersion());
        assertEquals(agreementMajor + ".2.5", data.getAgreementVersion());
        WaveData wave = data.getWaveDatas().get(1);
        assertEquals(3, wave.getWaveCount());
        assertArrayEquals(new float[]{0.01f, 0.02f, 0.03f}, wave.getTimes(), 1e-6f);
        assertArrayEquals(new float[]{0.336f, 0.592f, 0.848f}, wave.getVolumes(), 1e-6f);
        // The speeds are scaled so that their peak is the record's PEF.
        assertEquals(6.50f, wave.getSpeeds()[1], 1e-4f);
        return data;
    }

    private static void assertBexpRecords(List<? extends FVCData_BEXP> records) {
        assertEquals(2, records.size());
        // Both records share every value except their number, so checking the second also covers
        // the layout.
        FVCData_BEXP second = records.get(1);
        assertEquals(2, second.getNumber());
        assertEquals(2024, second.getYear());
        assertEquals(1, second.getGender());
        assertEquals(165, second.getHeight());
        assertEquals("3.80", second.getFVC());
        assertEquals("2.50", second.getFEV05());
        assertEquals("81.6", second.getFEV1_FVC());
        assertEquals("6.50", second.getPEF());
        assertEquals("1.80", second.getFEF75());
        assertEquals("5", second.getEVOL());
    }

    @Test
    public void scanConnectAndDisconnect() throws InterruptedException {
        device("PULMO80A-0001").start();
        sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        sdk.init(true);
        sdk.startLeScan(new BleScanCallback() {
            @Override
            public void onScanError(int errorType) {
                events.add("scan error " + errorType);
            }

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Stopping the scan, fixing the type, connecting and setting the listener all
                // happen inside the scan callback. The expected order is record, "scan complete",
                // then status 3.
                if (device.getName().startsWith("PULMO")) {
                    events.add(scanRecord);
                    sdk.stopLeScan();
                    sdk.defineBTPrefix(DeviceType.SP70BEXP, device.getName());
                    sdk.connect(device, connectCallback);
                    sdk.setOnOperateListener(listener);
                }
            }

            @Override
            public void onScanComplete() {
                events.add("scan complete");
            }
        }, 0);
        assertArrayEquals(AD, (byte[]) next(5));
        assertEquals("scan complete", next(5));
        assertEquals("status 3", next(5));
        sdk.disconnect();
        assertEquals("status 4", next(5));
    }

    @Test
    public void getDataSp80b() throws InterruptedException {
        ResultData data = readB("SP80B-01", 2, 0);
        assertEquals(DeviceType.SP80B, data.getDeviceType());
        assertEquals("2.0.0", data.getVersion());
        assertEquals(2, data.getTotalNumber());
        List<FVCData_B> records = data.getFVCDatas_B();
        assertEquals(2, records.size());
        FVCData_B first = records.get(0);
        assertEquals(1, first.getNumber());
        assertEquals(2024, first.getYear());
        assertEquals(6, first.getDay());
        assertEquals(175, first.getHeight());
        assertEquals(1, first.getStandardType());
        assertEquals("4.80", first.getFVC());
        assertEquals("3.90", first.getFEV1());
        assertEquals("9.50", first.getPEF());
        assertEquals("81.2", first.getFEV1_FVC());
        assertEquals(7, records.get(1).getDay());
        assertEquals("4.70", data.getPredictedValues_B().getFVC());
        assertEquals("82.5", data.getPredictedValues_B().getFEV1_FVC());
    }

    @Test
    public void getDataSp70b() throws InterruptedException {
        // SP70B asks for the predicted values from version 0.1.0 on, where SP80B does not.
        ResultData data = readB("SP70B-01", 0, 1);
        assertEquals(DeviceType.SP70B, data.getDeviceType());
        assertEquals(2, data.getFVCDatas_B().size());
        assertEquals("4.70", data.getFVCDatas_B().get(1).getFVC());
        assertEquals("9.18", data.getPredictedValues_B().getPEF());
    }

    @Test
    public void getDataSp70bexpLegacy() throws InterruptedException {
        ResultData data = readBexp("PULMO80A-01", DeviceType.SP70BEXP, 1);
        assertEquals(DeviceType.SP70BEXP, data.getDeviceType());
        assertBexpRecords(data.getFVCDatas_BEXP());
        assertEquals("4.00", data.getPredictedValues_BEXP().getFVC());
        assertEquals("82.0", data.getPredictedValues_BEXP().getFEV1_FVC());
    }

    @Test
    public void getDataSp80bexpNewerProtocol() throws InterruptedException {
        // The name also starts with SP80B: the longer prefix decides the type.
        ResultData data = readBexp("SP80BEXP-01", null, 2);
        assertEquals(DeviceType.SP80BEXP, data.getDeviceType());
        assertBexpRecords(data.getFVCDatas_BEXP());
        // Weight exists only in the newer record layout that agreement major 2 selects.
        assertEquals(60, data.getFVCDatas_BEXP().get(1).getWeight());
        List<PredictedValues_BEXP> predicted = data.getPredictedValues_BEXPArrayList();
        assertEquals(2, predicted.size());
        assertEquals("4.02", predicted.get(1).getFVC());
        assertEquals("3.92", predicted.get(1).getFEV6());
    }

    @Test
    public void getDataSp10() throws InterruptedException {
        ResultData data = readBexp("SP10-01", null, 1);
        assertEquals(DeviceType.SP10, data.getDeviceType());
        assertBexpRecords(data.getFVCDatas_SP10());
        assertEquals("3.30", data.getPredictedValues_SP10().getFEV1());
    }

    @Test
    public void recordWithAnEmptyWaveIsStillDelivered() throws InterruptedException {
        // The first wave header reports no points: its wave stays empty, the second is scaled.
        ResultData data = readBexp("PULMO80A-02", DeviceType.SP70BEXP, 1, f(0xE2, w(1, 0)));
        assertBexpRecords(data.getFVCDatas_BEXP());
        assertEquals(0, data.getWaveDatas().get(0).getSpeeds().length);
    }

    @Test
    public void sp80bexpVersionCheckComparesTheMainPartFirst() {
        // Against 1.2.5: a lower main part is older whatever follows; a higher one is newer.
        class Probe extends Sp80bExpDevice {
            boolean newer(int main, int center, int son) {
                return isNewVersion(main, center, son, 1, 2, 5);
            }
        }
        Probe probe = new Probe();
        assertFalse(probe.newer(0, 3, 0));
        assertFalse(probe.newer(1, 1, 9));
        assertTrue(probe.newer(1, 2, 6));
        assertTrue(probe.newer(2, 0, 0));
    }

    @Test
    public void deleteAfterReadReachesTheDevice() throws InterruptedException {
        readB("SP80B-01", 2, 0);
        assertEquals("success 2", next(5));
        List<byte[]> written = dev.written();
        // The delete frame is 93 followed by 0x93 & 0x7F = 0x13.
        assertArrayEquals(hex("93 13"), written.get(written.size() - 1));
    }

    @Test
    public void setUserParamsSendsTheUsersValues() throws InterruptedException {
        device("SP80BEXP-02");
        // No reset reply is scripted, since setting user parameters uses only the 8B command,
        // whose FB 00 acknowledgement gives "success 0".
        on("83", f(0xF3, 0));
        on("82", f(0xF2, 0, 0, 0, 3, 2, 1));
        on("81", f(0xF1, 0, 0, 0, 5, 2, 2, 0, 0));
        on("8B", f(0xFB, 0));
        connect(null);
        UserParams params = new UserParams();
        params.setAge(40);
        params.setSex(UserParams.Sex.FEMALE);
        params.setHeight(165);
        params.setWeight(60);
        params.setStandard(UserParams.Standard.GLI);
        params.setNation(2);
        params.setSmoke(UserParams.Smoke.SMOKE);
        sdk.setUserParams(params);
        assertEquals("success 0", next(5));
        List<byte[]> written = dev.written();
        byte[] sent = written.get(written.size() - 1);
        // Age 40 is a plain byte and height 165 and weight 60 are 14-bit. The last four bytes are
        // what FEMALE, GLI, nation 2 and SMOKE become, the same as the weight form of record().
        assertArrayEquals(f(0x8B, 1, 40, w(165, 60), 2, 4, 1, 0), sent);
    }

    @Test
    public void idealPredictedValuesPerStandard() {
        // No device or connection is involved: the values are computed from UserParams and the
        // second argument alone.
        sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        UserParams man = new UserParams();
        man.setAge(40);
        man.setHeight(175);
        IdealPredictedValues eccs = sdk.getIdealPredictedValues(man, 0);
        assertEquals(4.70, eccs.getFVC(), 0.005);
        assertEquals(3.875, eccs.getFEV1(), 0.005);
        assertEquals(9.175, eccs.getPEF(), 0.005);
        assertEquals(2.1875, eccs.getFEF75(), 0.005);
        assertEquals(80.01, eccs.getFEV1FVC(), 0.005);
        man.setStandard(UserParams.Standard.KNUDSON);
        IdealPredictedValues knudson = sdk.getIdealPredictedValues(man, 0);
        assertEquals(4.7962, knudson.getFVC(), 0.005);
        assertEquals(3.9548, knudson.getFEV1(), 0.005);
        assertEquals(82.4862, knudson.getFEV1FVC(), 0.005);
        man.setStandard(UserParams.Standard.USA);
        IdealPredictedValues usa = sdk.getIdealPredictedValues(man, 0);
        assertEquals(5.1110, usa.getFVC(), 0.005);
        assertEquals(4.0747, usa.getFEV1(), 0.005);
        assertEquals(9.9241, usa.getPEF(), 0.005);
        assertEquals(79.802, usa.getFEV1FVC(), 0.005);
        man.setStandard(UserParams.Standard.GLI);
        IdealPredictedValues gli = sdk.getIdealPredictedValues(man, 0);
        assertEquals(4.078, gli.getFEV1(), 0.0005);
        assertEquals(5.055, gli.getFVC(), 0.0005);
        assertEquals(81.0, gli.getFEV1FVC(), 0.05);
        assertEquals(3.999, gli.getFEF2575(), 0.0005);
        assertEquals(1.511, gli.getFEF75(), 0.0005);
        // Only the second argument changes here, and it moves the GLI FEV1 from 4.078 to 3.937.
        assertEquals(3.937, sdk.getIdealPredictedValues(man, 2).getFEV1(), 0.0005);
        man.setStandard(UserParams.Standard.SBPT);
        IdealPredictedValues white = sdk.getIdealPredictedValues(man, 0);
        assertEquals(5.040, white.getFVC(), 0.0005);
        assertEquals(4.118, white.getFEV1(), 0.0005);
        assertEquals(11.43, white.getPEF(), 0.005);
        assertEquals(4.038, white.getFEF2575(), 0.0005);
        UserParams woman = new UserParams();
        woman.setSex(UserParams.Sex.FEMALE);
        woman.setAge(35);
        woman.setHeight(165);
        woman.setStandard(UserParams.Standard.SBPT);
        IdealPredictedValues black = sdk.getIdealPredictedValues(woman, 1);
        assertEquals(3.490, black.getFVC(), 0.0005);
        assertEquals(2.840, black.getFEV1(), 0.0005);
        assertEquals(7.119, black.getPEF(), 0.0005);
        assertEquals(1.239, black.getFEF75(), 0.0005);
        // FEV6 is expected to be exactly zero for this SBPT result.
        assertEquals(0.0, black.getFEV6(), 0);
        // ECCS takes ages below 25 as 25; Knudson below 25 uses the 12-24 group.
        man.setStandard(UserParams.Standard.ECCS);
        man.setAge(20);
        assertEquals(5.09, sdk.getIdealPredictedValues(man, 0).getFVC(), 0.005);
        man.setStandard(UserParams.Standard.KNUDSON);
        assertEquals(4.9165, sdk.getIdealPredictedValues(man, 0).getFVC(), 0.005);
    }

    @Test
    public void connectFailsOnUnknownNameAndMissingService() throws InterruptedException {
        sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        // Returns false when the name does not start with the prefix of the given type.
        assertFalse(sdk.defineBTPrefix(DeviceType.SP80B, "SP10"));
        device("OTHER-01").start();
        sdk.connect(dev.getDevice(), connectCallback);
        // An unrecognised name ends the connect with status 0, before any service is looked up.
        assertEquals("status 0", next(5));
        // The first device is closed before a second one is started on the same address.
        dev.close();
        // Random UUIDs ensure no expected service is found, which the SDK reports as status 5.
        device("SP10-02").service(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()).start();
        sdk.connect(dev.getDevice(), connectCallback);
        assertEquals("status 5", next(5));
    }

    @Test
    public void silentDeviceEndsInTheStepsTimeout() throws InterruptedException {
        // No replies are scripted, so the very first step of the read goes unanswered.
        device("SP80B-03");
        connect(null);
        long start = System.nanoTime();
        sdk.getData();
        // The reset (step 1) goes unanswered: onFail(OPERATE_GET_DATA, ERRORCODE_RESET_TIMEOUT).
        assertEquals("fail 1 1", next(8));
        // java.util.Timer counts whole wall-clock milliseconds, so the 5 s may end a millisecond early here.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(4990));
    }
}
