package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.data.DetailedSession;
import app.device.data.MeasureResult;
import app.device.data.ParamSessionA;
import app.device.data.ParamSessionB;
import app.device.data.ParamSessionC;
import app.device.data.ParamSessionD;
import app.device.data.ProfileSession;
import app.device.data.WaveSample;
import blestub.FakeBleDevice;
import callback.ConnectCallback2;
import callback.MeasureCallback;
import callback.ScanCallback2;

/** The PULMO90S jobs through BleScanner as the plugin calls it, against a FakeBleDevice. */
@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
  static final float D = 1e-4f;
  // Advertisement: flags, complete local name "PULMO90S".
  static final byte[] ADV = FakeBleDevice.hex("020106 0909 50554C4D4F393053");

  final List<Object[]> events = new CopyOnWriteArrayList<>();
  final List<Integer> statuses = new CopyOnWriteArrayList<>();
  final List<ScanResult> found = new CopyOnWriteArrayList<>();
  final MeasureCallback listener = (MeasureCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {MeasureCallback.class}, (p, m, a) -> events.add(new Object[] {m.getName(), a}));
  ConnectCallback2 connectCallback = statuses::add;
  final ScanCallback2 scanCallback = new ScanCallback2() {
    @Override public void onScanResult(ScanResult result) { found.add(result); }
    @Override public void onScanError(int errorCode) {}
    @Override public void onScanComplete() {}
  };
  FakeBleDevice fake;
  BleScanner scanner;

  @After
  public void tearDown() {
    if (scanner != null) scanner.disconnect();
    if (fake != null) fake.close();
  }

  /** A frame: code, 7-bit data bytes, then the 7-bit sum of the bytes before it. */
  static byte[] frame(int code, int... data) {
    byte[] f = new byte[data.length + 2];
    f[0] = (byte) code;
    int sum = code;
    for (int i = 0; i < data.length; i++) {
      f[i + 1] = (byte) (data[i] & 0x7F);
      sum += data[i] & 0x7F;
    }
    f[f.length - 1] = (byte) (sum & 0x7F);
    return f;
  }

  /** n 14-bit values from base up, low group first. */
  static int[] values(int n, int base) {
    int[] b = new int[2 * n];
    for (int i = 0; i < n; i++) {
      b[2 * i] = (base + i) & 0x7F;
      b[2 * i + 1] = (base + i) >> 7;
    }
    return b;
  }

  /** data laid out from offset 1 of a frame of length total (last byte the checksum). */
  static byte[] sized(int code, int total, Object... parts) {
    int[] d = new int[total - 2];
    int at = 0;
    for (Object part : parts) {
      int[] p = part instanceof int[] ? (int[]) part : new int[] {(Integer) part};
      System.arraycopy(p, 0, d, at, p.length);
      at += p.length;
    }
    return frame(code, d);
  }

  /** A wave sample frame: counter (0 ends a record), speed, capacity and time in 1/10000. */
  static byte[] wave(int code, int counter, int speed, int capacity, int time) {
    return sized(code, 20, new int[] {counter, 0, 0, 0, 0, 0}, le(speed), le(capacity), le(time));
  }

  // Values whose two low bytes stay under 0x80, so no borrowed top bits are needed.
  static int[] le(int v) {
    return new int[] {v & 0x7F, (v >> 8) & 0x7F, 0, 0};
  }

  static byte[][] frames(byte[]... f) {
    return f;
  }

  Object[] await(String name) throws InterruptedException {
    return await(name, 3000);
  }

  /** The arguments of the first call of name, waiting up to ms. */
  Object[] await(String name, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      for (Object[] e : events) if (e[0].equals(name)) return (Object[]) e[1];
      Thread.sleep(5);
    }
    throw new AssertionError(name + " not called; got " + names());
  }

  List<String> names() {
    List<String> n = new ArrayList<>();
    for (Object[] e : events) n.add((String) e[0]);
    return n;
  }

  void awaitStatus(int status) throws InterruptedException {
    for (int i = 0; i < 600 && !statuses.contains(status); i++) Thread.sleep(5);
    assertTrue("status " + status + " in " + statuses, statuses.contains(status));
  }

  /** Starts the device, scans as the plugin does and connects to what the scan reports. */
  void connect(FakeBleDevice device) throws InterruptedException {
    fake = device.start();
    scanner = new BleScanner(RuntimeEnvironment.getApplication());
    scanner.setDebugMode(true);
    scanner.startScan(scanCallback, 0);
    for (int i = 0; i < 600 && found.isEmpty(); i++) Thread.sleep(5);
    assertEquals("PULMO90S", found.get(0).getDevice().getName());
    scanner.stopScan();
    scanner.connect(found.get(0).getDevice(), connectCallback, listener);
    awaitStatus(3);
  }

  static FakeBleDevice pulmo() {
    return new FakeBleDevice("PULMO90S", "00:11:22:33:44:55", ADV);
  }

  @Test
  public void scanConnectAndDisconnect() throws Exception {
    connect(pulmo());
    assertEquals(List.of(2, 3), statuses);
    BluetoothGatt gatt = shadowOf(fake.getDevice()).getBluetoothGatts().get(0);
    scanner.disconnect();
    assertTrue(shadowOf(gatt).isClosed());
    assertEquals(List.of(2, 3, 4), statuses);
  }

  // A 23-byte summary: 2026-12-15 10:30:45, sex 1, age 40, height 170, weight 65, standard 2,
  // smoke 0, drug 1, user "ID000001".
  static final int[] SUMMARY = {26, 12, 15, 10, 30, 45, 1, 40, 170 & 0x7F, 1, 65, 0, 2, 0, 1,
      'I', 'D', '0', '0', '0', '0', '0', '1'};

  /**
   * The device with one FVC record (values 1.01 up, two wave samples) and one MVV record (3.01 up,
   * one sample) stored; then nothing stored.
   */
  public static FakeBleDevice withHistory(FakeBleDevice device) {
    int[] fvc = values(51, 101);
    int[] part0 = new int[34], part1 = new int[56], part2 = new int[12];
    System.arraycopy(fvc, 0, part0, 0, 34);
    System.arraycopy(fvc, 34, part1, 0, 56);
    System.arraycopy(fvc, 90, part2, 0, 12);
    return device
        // FVC 1 record, SVC 0, MVV 1, MV 0; then nothing stored.
        .on(new byte[] {(byte) 0x90}, frames(frame(0xE0, 1, 0, 0, 0, 1, 0, 0, 0)),
            frames(frame(0xE0, 0, 0, 0, 0, 0, 0, 0, 0)))
        .on(new byte[] {(byte) 0x91, 0, 0}, frames(sized(0xE1, 64, 0, 0x01, 1, 0, SUMMARY, part0),
            sized(0xE1, 64, 0, 0x11, 1, 0, part1), sized(0xE1, 64, 0, 0x21, 1, 0, part2)))
        .on(new byte[] {(byte) 0x91, 1, 0}, frames(sized(0xE1, 64, 1, 0x03, 1, 0, SUMMARY, values(10, 301))))
        .on(new byte[] {(byte) 0x92, 0},
            frames(wave(0xE2, 1, 10000, 20000, 30000), wave(0xE2, 0, 6000, 7000, 8000)),
            frames(wave(0xE2, 0, 9000, 0, 0)));
  }

  /**
   * The device answering an FVC measurement start with state 0, a wave sample, FVC (1.01 up, indexes
   * 3 and 9), SVC (2.01 up), MVV (3.01 up) and MV (4.01 up) results and end 0; the stop with state 1.
   */
  public static FakeBleDevice withMeasurement(FakeBleDevice device) {
    int[] fvc = values(51, 101);
    int[] part0 = new int[56], part1 = new int[46];
    System.arraycopy(fvc, 0, part0, 0, 56);
    System.arraycopy(fvc, 56, part1, 0, 46);
    return device
        .on(FakeBleDevice.hex("A0 02 01 05"), frames(frame(0xD0, 0, 1), wave(0xD1, 0, 10000, 20000, 30000),
            sized(0xD3, 64, 0x01, 3, 0, 9, 0, part0), sized(0xD3, 64, 0x11, part1),
            sized(0xD3, 64, 0x02, 1, 0, 2, 0, values(12, 201)),
            sized(0xD3, 64, 0x03, 1, 0, 2, 0, values(10, 301)),
            sized(0xD3, 64, 0x04, 1, 0, 2, 0, values(8, 401)), frame(0xD4, 0, 0)))
        .on(FakeBleDevice.hex("A0 00 01 05"), frames(frame(0xD0, 1, 1)));
  }

  @Test
  public void historyReadsEveryRecordThenEnds() throws Exception {
    connect(withHistory(pulmo()));
    scanner.send(0);
    await("onHistoryResultEnd");
    List<Object[]> records = new ArrayList<>();
    for (Object[] e : events) if (e[0].equals("onOneHistoryResult")) records.add((Object[]) e[1]);
    assertEquals(2, records.size());
    DetailedSession fvcRecord = (DetailedSession) records.get(0)[0];
    assertEquals(1, fvcRecord.getCount());
    MeasureResult summary = fvcRecord.getSummary();
    assertEquals(2026, summary.getYear());
    assertEquals(15, summary.getDay());
    assertEquals(45, summary.getSecond());
    assertEquals(170, summary.getHeight());
    assertEquals(1, summary.getDrug());
    assertEquals("ID000001", summary.getUserId());
    assertEquals(1.01f, fvcRecord.getDetail().getFvc(), D);
    assertEquals(1.51f, fvcRecord.getDetail().getMtc5025(), D);
    List<WaveSample> samples = (List<WaveSample>) records.get(0)[1];
    assertEquals(2, samples.size());
    assertEquals(0.6f, samples.get(1).getSpeed(), D);
    assertEquals(0.7f, samples.get(1).getCapacity(), D);
    assertEquals(0.8f, samples.get(1).getTime(), D);
    ProfileSession mvv = (ProfileSession) records.get(1)[0];
    assertEquals(3.01f, mvv.getProfile().getMvv(), D);
    assertEquals(3.10f, mvv.getProfile().getTtot(), D);
    assertEquals(0.9f, ((List<WaveSample>) records.get(1)[1]).get(0).getSpeed(), D);
    List<byte[]> written = fake.written();
    assertEquals(0x7F, written.get(written.size() - 1)[1]);

    scanner.send(0);
    await("onHistoryResultEmpty");
  }

  @Test
  public void realtimeMeasurementReportsStateWaveResultsAndEnd() throws Exception {
    connect(withMeasurement(pulmo()));
    scanner.setParams(2, 1, 5);
    await("onRealtimeEnd");
    assertEquals(List.of(0, 1), List.of(await("onRealtimeMeasureState")));
    WaveSample w = (WaveSample) await("onRealtimeWave")[0];
    assertEquals(1f, w.getSpeed(), D);
    assertEquals(2f, w.getCapacity(), D);
    assertEquals(3f, w.getTime(), D);
    List<Object> results = new ArrayList<>();
    for (Object[] e : events) if (e[0].equals("onRealtimeResult")) results.add(((Object[]) e[1])[0]);
    assertEquals(4, results.size());
    ParamSessionA a = (ParamSessionA) results.get(0);
    assertEquals(3, a.getWidth());
    assertEquals(9, a.getHeight());
    assertEquals(1.01f, a.getDetail().getFvc(), D);
    assertEquals(1.45f, a.getDetail().getEvolVext(), D);
    assertEquals(1.51f, a.getDetail().getMtc5025(), D);
    ParamSessionD svc = (ParamSessionD) results.get(1);
    assertEquals(2.01f, svc.getWave().getVc(), D);
    assertEquals(2.12f, svc.getWave().getTtot(), D);
    ParamSessionC mvv = (ParamSessionC) results.get(2);
    assertEquals(3.01f, mvv.getProfile().getMvv(), D);
    assertEquals(3.10f, mvv.getProfile().getTtot(), D);
    ParamSessionB mv = (ParamSessionB) results.get(3);
    assertEquals(4.01f, mv.getMetric().getMv(), D);
    assertEquals(4.08f, mv.getMetric().getTtot(), D);
    assertEquals(0, await("onRealtimeEnd")[0]);

    events.clear();
    scanner.setParams(0, 1, 5);
    assertEquals(List.of(1, 1), List.of(await("onRealtimeMeasureState")));
  }

  @Test
  public void measureSetsTheClock() throws Exception {
    connect(pulmo().on("83", "F3 00 73"));
    scanner.synchronizeTime();
    await("setTimeSuccess");
    byte[] sent = fake.written().get(0);
    assertEquals(10, sent.length);
    assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, sent[1]);
  }

  @Test
  public void waveFrameWithBadChecksumIsDropped() throws Exception {
    byte[] bad = wave(0xE2, 2, 9000, 9000, 9000);
    bad[19] ^= 1;
    connect(pulmo().on("90", "E0 00 00 01 00 00 00 00 00 61")
        .on(new byte[] {(byte) 0x91, 0, 0}, frames(sized(0xE1, 64, 0, 0x02, 1, 0, SUMMARY, values(12, 201))))
        .on(new byte[] {(byte) 0x92, 0}, frames(wave(0xE2, 1, 10000, 0, 0), bad, wave(0xE2, 0, 20000, 0, 0))));
    scanner.send(0);
    await("onHistoryResultEnd");
    List<WaveSample> samples = (List<WaveSample>) await("onOneHistoryResult")[1];
    assertEquals(2, samples.size());
    assertEquals(2f, samples.get(1).getSpeed(), D);
  }

  @Test
  public void scanStartsAgainAfterBluetoothWasOffAtStopScan() throws Exception {
    List<String> scanEvents = new CopyOnWriteArrayList<>();
    ScanCallback2 recording = new ScanCallback2() {
      @Override public void onScanResult(ScanResult result) {}
      @Override public void onScanError(int errorCode) { scanEvents.add("error " + errorCode); }
      @Override public void onScanComplete() { scanEvents.add("complete"); }
    };
    fake = pulmo().start();
    scanner = new BleScanner(RuntimeEnvironment.getApplication());
    scanner.startScan(recording, 60000);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(false);
    scanner.stopScan();
    shadowOf(adapter).setEnabled(true);
    // The new timed scan ends by itself.
    scanner.startScan(recording, 50);
    for (int i = 0; i < 400 && scanEvents.size() < 2; i++) Thread.sleep(5);
    assertEquals(List.of("error 1", "complete"), scanEvents);
  }

  @Test
  public void silentDeviceEndsInOnFailWithTheStepCodes() throws Exception {
    connect(pulmo());
    scanner.synchronizeTime();
    Object[] fail = await("onFail", 7000);
    assertEquals(List.of(0, 830000), List.of(fail));
  }

  @Test
  public void secondConnectWhileOneIsUnderWayReports2() throws Exception {
    // Called again from the first status (2), so the second call surely comes while the first
    // connect is under way.
    connectCallback = status -> {
      statuses.add(status);
      if (statuses.size() == 1) scanner.connect(fake.getDevice(), statuses::add, listener);
    };
    connect(pulmo());
    assertEquals(List.of(2, 2, 3), statuses);
    assertEquals(1, shadowOf(fake.getDevice()).getBluetoothGatts().size());
  }
}
