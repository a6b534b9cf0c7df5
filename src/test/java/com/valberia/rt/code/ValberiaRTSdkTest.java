/*
 * Runs RT10 jobs on ValberiaRTSdk against FakeBleDevice. One dynamic proxy implements all three
 * callback interfaces and queues every callback as its method name followed by its arguments. Each
 * test issues a command, checks the last frame the SDK wrote, and makes the device send reply
 * frames built by f. It then waits with next() for the callback the reply should cause. @Before
 * scans, connects and waits for status 3, and @After disconnects and closes the device, so every
 * test starts on a live link.
 */
package com.valberia.rt.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;

import blestub.FakeBleDevice;
import com.valberia.rt.code.base.ValberiaRTSdk;
import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.RealtimeResultData;
import com.valberia.rt.code.bean.RealtimeWaveData;
import com.valberia.rt.code.bean.TrainParams;
import com.valberia.rt.code.bean.TrainResult;
import com.valberia.rt.code.callback.BleScanCallback;
import com.valberia.rt.code.callback.ConnectCallback;
import com.valberia.rt.code.callback.OnOperateListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// RT10 jobs through ValberiaRTSdk as the plugin calls it. A reply to a request made on the test
// thread is sent after the call returns, as a device answers after the request is out.
@RunWith(RobolectricTestRunner.class)
public class ValberiaRTSdkTest {
  /**
   * Each element is {callback name, arg0, arg1, ...}, filled from the proxy on whatever thread the
   * SDK calls back on.
   */
  final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
  final Object cb = Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {OnOperateListener.class, ConnectCallback.class, BleScanCallback.class}, (p, m, a) -> {
        // Object methods are answered without being queued, so the SDK can compare, hash or print
        // the callback without creating events. equals is by identity, hashCode is always 1, and
        // any other Object method returns "cb".
        if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : "cb";
        // A callback with no arguments arrives with a null array and yields a one-element event
        // holding just the name.
        Object[] e = new Object[a == null ? 1 : a.length + 1];
        e[0] = m.getName();
        if (a != null) System.arraycopy(a, 0, e, 1, a.length);
        events.add(e);
        return null;
      });
  FakeBleDevice dev;
  ValberiaRTSdk sdk;
  ScanResult scanned;

  // A frame of len bytes: the given bytes, zeros, and the 7-bit sum of the bytes before the last.
  static byte[] f(String hex, int len) {
    // copyOf pads with zeros up to len, and the last byte is then overwritten. For example, f("D0
    // 00", 3) gives D0 00 50, since 0xD0 = 208 and 208 & 0x7F = 0x50.
    byte[] b = java.util.Arrays.copyOf(FakeBleDevice.hex(hex), len);
    int sum = 0;
    // & 0xFF adds each byte unsigned, so 0xD0 counts as 208 rather than -48.
    for (int i = 0; i < len - 1; i++) sum += b[i] & 0xFF;
    b[len - 1] = (byte) (sum & 0x7F);
    return b;
  }

  Object[] next(String name) throws InterruptedException {
    // One 8 s deadline covers all polls. Events with other names are thrown away, so a test must
    // ask for events in the order they arrive. Once the time is spent, poll gets a negative wait,
    // returns null, and the AssertionError follows.
    long end = System.currentTimeMillis() + 8000;
    for (Object[] e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
      if (e[0].equals(name)) return e;
    }
    throw new AssertionError("no " + name);
  }

  /**
   * Throws if the SDK has written nothing yet.
   */
  byte[] lastWritten() {
    List<byte[]> w = dev.written();
    return w.get(w.size() - 1);
  }

  @Before
  public void connect() throws Exception {
    dev = new FakeBleDevice("RT10-0001", "00:11:22:33:44:55", FakeBleDevice.hex("0A 09 52 54 31 30 2D 30 30 30 31")).start();
    sdk = new ValberiaRTSdk(RuntimeEnvironment.getApplication());
    sdk.startLeScan((BleScanCallback) cb, 0);
    // The first scan result is kept and reused for the connect.
    scanned = (ScanResult) next("onScanResult")[1];
    sdk.stopLeScan();
    sdk.connect(scanned.getDevice(), (ConnectCallback) cb, (OnOperateListener) cb);
    // 3 is the status the SDK reports once the link is up; disconnect reports 4.
    assertEquals(3, next("onConnectStatus")[1]);
  }

  @After
  public void close() {
    sdk.disconnect();
    dev.close();
  }

  @Test
  public void scanConnectDisconnect() throws Exception {
    assertTrue(scanned.getDevice().getName().startsWith("RT10"));
    sdk.disconnect();
    assertEquals(4, next("onConnectStatus")[1]);
  }

  @Test
  public void setTrainParams() throws Exception {
    TrainParams p = new TrainParams();
    p.setTrainMode(1);
    p.setTargetCapacity(150);
    p.setTargetFlow(200);
    p.setTargetNumber(5);
    sdk.setTrainParams(p);
    // Values travel as 7-bit pairs, low part first. 150 = 1*128 + 0x16 gives 16 01, 200 = 1*128 +
    // 0x48 gives 48 01, then mode 01 and number 05.
    assertArrayEquals(f("A0 01 16 01 48 01 05", 8), lastWritten());
    dev.send(f("D0 00", 3));
    next("onSetTrainParamsSuccess");
  }

  @Test
  public void startTrainReportsLiveDataAndResult() throws Exception {
    // Bytes 2-3 carry packet number 0 and byte 4 the mode 1. Then 7B 00 = 123 is read as 1.23, 32
    // 00 = 50 as 0.50, 10 00 = 16 as 0.16 and 64 00 = 100 as 1.00, with 05 as pressure 5.
    byte[] wave0 = f("D2 01 00 00 01 7B 00 32 00 10 00 64 00 05", 15);
    sdk.startTrain(0);
    assertArrayEquals(f("91 00", 3), lastWritten());
    // In order: the start acknowledgement, wave packets 0 and 1, a D2 02 summary and a D3 result.
    // In the summary, 2C 01 = 44 + 1*128 = 172 gives 1.72, and 10 27 = 16 + 39*128 = 5008 gives
    // 50.08.
    dev.send(f("D1 00", 3), wave0, f("D2 01 01 00 01", 15), f("D2 02 01 2C 01 64 00 0A 00 10 27 07", 15),
        f("D3 01 05 03 7B 00 32 00 04 5A 2C 01 64 00 00 01 40 00 20 00 19 00 0C 08 10 27 10 0E 00", 30));
    next("onStartTrainSuccess");
    RealtimeWaveData w = (RealtimeWaveData) next("onRealtimeWaveData")[1];
    assertEquals(0, w.getPackageNumber());
    assertEquals(1, w.getTrainModeNumber());
    assertEquals("1.23", w.getCapacity());
    assertEquals("0.50", w.getFlow());
    assertEquals("0.16", w.getPower());
    assertEquals("1.00", w.getTime());
    assertEquals("5", w.getPressure());
    assertEquals(1, ((RealtimeWaveData) next("onRealtimeWaveData")[1]).getPackageNumber());
    RealtimeResultData s = (RealtimeResultData) next("onRealtimeResultData")[1];
    assertEquals("1.72", s.getCapacity());
    assertEquals("1.00", s.getAveFlow());
    assertEquals("0.10", s.getAvePower());
    assertEquals("50.08", s.getCumulativeEnergy());
    assertEquals("7", s.getAvePressure());
    // In the D3 frame, 5A = 90 is the score, 40 00 = 64 gives 0.64, 19 00 = 25 gives 0.25, and 10
    // 0E = 16 + 14*128 = 1808 gives 18.08.
    TrainResult r = (TrainResult) next("onTrainResult")[1];
    assertEquals(1, r.getTrainMode());
    assertEquals(90, r.getTrainScore());
    assertEquals("1.23", r.getTargetCapacity());
    assertEquals("1.72", r.getMaxCapacity());
    assertEquals("0.64", r.getAveFlow());
    assertEquals("0.25", r.getAvePower());
    assertEquals("5008", r.getTotalEnergy());
    assertEquals("18.08", r.getTrainDuration());

    // a second training on the same link numbers its wave packets from 0 again
    sdk.startTrain(0);
    // wave0 carries packet number 0 again, so the assertion below passes only if the count was
    // reset by the new start.
    dev.send(f("D1 00", 3), wave0);
    next("onStartTrainSuccess");
    assertEquals(0, ((RealtimeWaveData) next("onRealtimeWaveData")[1]).getPackageNumber());
  }

  @Test
  public void stopTrainReportsDeviceResult() throws Exception {
    sdk.startTrain(1);
    // The startTrain argument goes into the second byte, so 0 gives 91 00 and 1 gives 91 01.
    assertArrayEquals(f("91 01", 3), lastWritten());
    dev.send(f("D4 02", 3));
    // The byte after D4 in the reply is passed to onStopTrain unchanged.
    assertEquals(2, next("onStopTrain")[1]);
  }

  @Test
  public void impedanceLevel() throws Exception {
    sdk.getImpedanceLevel();
    // The command is the code alone plus its checksum: A5 then 0xA5 & 0x7F = 0x25.
    assertArrayEquals(f("A5", 2), lastWritten());
    dev.send(f("D5 03", 3));
    assertEquals(3, next("onImpedanceLevel")[1]);
  }

  @Test
  public void timeVersionDeleteAndData() throws Exception {
    sdk.setTime();
    // Only the code byte is checked, since the rest of the frame carries the current time.
    assertEquals((byte) 0x83, lastWritten()[0]);
    dev.send(f("F3 00", 3));
    next("onSetTimeSuccess");
    sdk.getFirmwareVersion();
    // Bytes 4-6 are 03 02 01, and the expected "1.2.3" shows they are read in reverse order.
    dev.send(f("F2 00 00 00 03 02 01", 8));
    assertEquals("1.2.3", next("onFirmwareVersion")[1]);
    sdk.deleteData();
    dev.send(f("E3 00", 3));
    next("onDeleteSuccess");
    // set time, count (one case), the case, then the closing selection
    dev.on(FakeBleDevice.hex("90"), new byte[][] {f("E0 01 00", 4)})
        .on(FakeBleDevice.hex("A1 00"), new byte[][] {f("E1 00 01 00 1A 0C 0F 09 1E 00 01 05 03", 39)})
        .on(FakeBleDevice.hex("A1 7E"), new byte[][] {f("E1 7E", 39)});
    // These replies fire on the SDK's writes. The F3 00 sent next answers the set-time step the
    // read opens with.
    sdk.getData(0x7E);
    dev.send(f("F3 00", 3));
    @SuppressWarnings("unchecked")
    ArrayList<CaseData> cases = (ArrayList<CaseData>) next("onCaseData")[1];
    assertEquals(1, cases.size());
    assertEquals(1, cases.get(0).getCaseNumber());
    assertEquals(2026, cases.get(0).getTrainYear());
    assertEquals(5, cases.get(0).getTargetTrainingNumber());
  }

  @Test
  public void badChecksumFails() throws Exception {
    sdk.getImpedanceLevel();
    byte[] bad = f("D5 03", 3);
    // Bumping the checksum byte makes it differ from the 7-bit sum, and the SDK answers with
    // onFail(6, 256).
    bad[2]++;
    dev.send(bad);
    Object[] e = next("onFail");
    assertEquals(6, e[1]);
    assertEquals(256, e[2]);
  }

  @Test
  public void silentDeviceTimesOut() throws Exception {
    // No reply is registered for the version request, so only the SDK's own timer can end it,
    // giving onFail(0, 820000) within the 8 s wait.
    sdk.getFirmwareVersion();
    Object[] e = next("onFail");
    assertEquals(0, e[1]);
    assertEquals(820000, e[2]);
  }

  @Test
  public void scanAgainWithOtherCallbackAndAfterBluetoothWasOff() throws Exception {
    LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();
    // A callback other than the proxy shows that results go to whichever callback the latest
    // startLeScan was given.
    BleScanCallback other = new BleScanCallback() {
      public void onScanResult(ScanResult result) { seen.add(result); }
      public void onScanComplete() {}
      public void onScanError(int errorCode) { seen.add(errorCode); }
    };
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Thread.sleep(100); // the stand-in answers a scan once, after it has seen the one before end
    sdk.startLeScan(other, 0);
    assertTrue(seen.poll(8, TimeUnit.SECONDS) instanceof ScanResult);
    // Bluetooth goes off while the scan runs, which ends the scan in the system
    shadowOf(adapter).setEnabled(false);
    // Stopping the system scanner with the SDK's own leScanCallback ends the scan without the SDK
    // being told. The stopLeScan that follows is then expected to report onScanError(1).
    adapter.getBluetoothLeScanner().stopScan(sdk.leScanCallback);
    sdk.stopLeScan();
    assertEquals(1, seen.poll(8, TimeUnit.SECONDS));
    shadowOf(adapter).setEnabled(true);
    Thread.sleep(100);
    // A result after re-enabling proves a new scan can start after the system ended the previous
    // one.
    sdk.startLeScan(other, 0);
    assertTrue(seen.poll(8, TimeUnit.SECONDS) instanceof ScanResult);
  }

  @Test
  public void lostWavePacketIsAskedAgain() throws Exception {
    // This reply is sent only when the SDK writes a request for packet 1. Packets 0 and 2 arrive
    // with 1 missing, and the callbacks still deliver 0 and then 1.
    dev.on(f("A2 01 01 00 01", 6), new byte[][] {f("D2 01 01 00 01", 15)});
    sdk.startTrain(0);
    dev.send(f("D1 00", 3), f("D2 01 00 00 01", 15), f("D2 01 02 00 01", 15));
    assertEquals(0, ((RealtimeWaveData) next("onRealtimeWaveData")[1]).getPackageNumber());
    assertEquals(1, ((RealtimeWaveData) next("onRealtimeWaveData")[1]).getPackageNumber());
  }
}
