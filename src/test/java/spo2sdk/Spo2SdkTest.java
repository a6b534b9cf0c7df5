package spo2sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import blestub.FakeBleDevice;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import spo2bean.DayStepData;
import spo2bean.EcgData;
import spo2bean.FiveMinStepData;
import spo2bean.PieceData;
import spo2bean.PointSpO2Data;
import spo2callback.Spo2CommunicateCallback;
import spo2callback.Spo2RealtimeCallback;
import spo2callback.Spo2ScanCallback;

/** Spo2Sdk as the plugin calls it, against a FakeBleDevice playing an SpO2 oximeter. */
@RunWith(RobolectricTestRunner.class)
public class Spo2SdkTest {
  private static final String ADV = "02 01 06 07 09 53 70 4F 32 30 39";
  private static final String POINT = "point 2024-05-12 08:30:00 97 72";
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());
  private FakeBleDevice fake;
  private Spo2Sdk sdk = new Spo2Sdk(RuntimeEnvironment.getApplication());

  private final Spo2ScanCallback scan = new Spo2ScanCallback() {
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
      events.add("found " + device.getName() + " " + Arrays.equals(scanRecord, FakeBleDevice.hex(ADV)));
      sdk.stopScan();
      sdk.connect(device, status -> events.add("status " + status));
    }

    @Override
    public void onSearchError(int error) {
      events.add("error " + error);
    }

    @Override
    public void onSearchComplete() {
      events.add("complete");
    }
  };

  private final Spo2CommunicateCallback data = new Spo2CommunicateCallback() {
    @Override
    public void onPointSpO2DataResult(ArrayList<PointSpO2Data> list) {
      for (PointSpO2Data p : list) events.add("point " + p.getTime() + " " + p.getSpO2() + " " + p.getPulse());
    }

    @Override
    public void onDayStepsDataResult(ArrayList<DayStepData> list) {
      for (DayStepData d : list) {
        events.add("day " + d.getYear() + "-" + d.getMonth() + "-" + d.getDay() + " " + d.getStep() + " " + d.getCalorie());
      }
    }

    @Override
    public void onFiveMinStepsDataResult(ArrayList<FiveMinStepData> list) {
      for (FiveMinStepData f : list) {
        events.add("fiveMin " + f.getYear() + "-" + f.getMonth() + "-" + f.getDay() + " " + f.getDataLength() + " "
            + Arrays.toString(f.getData()));
      }
    }

    @Override
    public void onEachEcgDataResult(EcgData e) {
      events.add("ecg " + e.getYear() + "-" + e.getMonth() + "-" + e.getDay() + " " + e.getHour() + ":" + e.getMinute()
          + ":" + e.getSecond() + " " + e.getDataLength() + " hr " + e.getHeartRate() + " result "
          + e.getEnglishResult() + " count " + e.getCount() + " " + Arrays.toString(e.getData()));
    }

    @Override
    public void onEachPieceDataResult(PieceData p) {
      events.add("piece " + p.getTime() + " " + p.getDataLength() + " " + Arrays.toString(p.getPulse()) + " "
          + Arrays.toString(p.getSpO2()) + " piFlag " + p.getPiFlag() + " count " + p.getCount());
    }

    @Override
    public void onDataResultEnd() {
      events.add("end");
    }

    @Override
    public void onDataResultEmpty() {
      events.add("empty");
    }

    @Override
    public void onFail(int code) {
      events.add("fail " + Integer.toHexString(code));
    }

    @Override
    public void onDeleteSuccess() {
      events.add("deleted");
    }

    @Override
    public void onDeleteFail() {
      events.add("deleteFail");
    }
  };

  private final Spo2RealtimeCallback live = new Spo2RealtimeCallback() {
    @Override
    public void onRealtimeWaveData(int signal, int gain, int pulseWave, int bar, int finger) {
      events.add("wave " + signal + " " + gain + " " + pulseWave + " " + bar + " " + finger);
    }

    @Override
    public void onSpo2Data(int distortion, int spo2, int pr, int pi, int degree, int rr) {
      events.add("spo2 " + distortion + " " + spo2 + " " + pr + " " + pi + " " + degree + " " + rr);
    }

    @Override
    public void onRealtimeEnd() {
      events.add("realtimeEnd");
    }

    @Override
    public void onFail(int code) {
      events.add("fail " + Integer.toHexString(code));
    }
  };

  @After
  public void tearDown() {
    sdk.disconnect();
    if (fake != null) fake.close();
  }

  private static String z(int n) {
    return " 00".repeat(n);
  }

  private static String count(int category, int n) {
    return "E0 0" + category + " 00 00 0" + n + " 00 00";
  }

  /** An oximeter answering the start of a stored-data read, up to the point-SpO2 count. */
  private FakeBleDevice oximeter(int points) {
    return new FakeBleDevice("SpO209", "00:11:22:33:44:55", FakeBleDevice.hex(ADV))
        .on("81 01 01", "F1" + z(9)).on("83 01", "F3 00 00").on("84 01", "F4 00 00")
        .on("90 01 00", count(0, points));
  }

  /** Starts the device, scans for it, connects (status 3). */
  private void connect(FakeBleDevice device) throws InterruptedException {
    fake = device.start();
    sdk.setDebugMode(true);
    sdk.startScan(scan, 20000);
    await("status 3");
    events.clear();
  }

  private void await(String event) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; !events.contains(event) && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
    }
    assertTrue(events.toString(), events.contains(event));
  }

  @Test
  public void scanFindsTheDeviceConnectsAndDisconnects() throws InterruptedException {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    long start = System.currentTimeMillis();
    sdk.startScan(scan, 300);
    await("complete");
    assertTrue(System.currentTimeMillis() - start >= 300);
    assertEquals(asList("complete"), events);

    events.clear();
    fake = oximeter(0).start();
    sdk.startScan(scan, 20000);
    await("status 3");
    assertEquals(asList("found SpO209 true", "complete", "status 3"), events);
    BluetoothGatt gatt = shadowOf(fake.getDevice()).getBluetoothGatts().get(0);
    sdk.disconnect();
    assertTrue(shadowOf(gatt).isClosed());
  }

  @Test
  public void getDataReadsEveryStoredRecordTwice() throws InterruptedException {
    connect(oximeter(1).on("91 01 00", "E1 40 18 05 0C 08 1E 00 61 48 00")
        .on("90 01 01", count(1, 1)).on("92 01 00", "E2 40 18 05 0C 10 27 00 2C 01 00")
        .on("90 01 02", count(2, 1)).on("93 01 01", "E3 18 05 0C 00 00 02 00 00")
        .on("94 01 00", "E4 40 0A 00 48 01 0C 00 7A 01" + z(7))
        .on("90 01 03", count(3, 1)).on("95 01 00", "E5 18 05 0C 09 0F 00 03 00 4B 00 02" + z(6))
        .on("96 01 00", "E6 40 64 00 48 01 2C 02" + z(9))
        .on("A0 01 00", "D0 00 18 05 0C 07 00 00 00 00 03 00 00 00").on("A2 01", "D2 61 62 63" + z(16))
        .on("A0 01 01", "D0 01 18 05 0C 07 00 00 00 00 03 00 00 00").on("A3 01", "D3 48 49 4A" + z(16)));
    // The second read on the same connection asks for the one ECG record once, as the first does.
    for (int read = 0; read < 2; read++) {
      sdk.getData(data);
      await("end");
      assertEquals(asList(POINT, "day 2024-5-12 5008 172", "fiveMin 2024-5-12 2 [10, 200, 12, 250]",
          "ecg 2024-5-12 9:15:0 3 hr 75 result 2 count 1 [100, 200, 300]",
          "piece 2024-05-12 07:00:00 3 [72, 73, 74] [97, 98, 99] piFlag 0 count 1", "end"), events);
      events.clear();
    }
  }

  @Test
  public void getDataOnAnEmptyDeviceReportsEmpty() throws InterruptedException {
    connect(oximeter(0).on("90 01 01", count(1, 0)).on("90 01 02", count(2, 0)).on("90 01 03", count(3, 0))
        .on("A0 01 00", "D0 00" + z(12)));
    sdk.getData(data);
    await("empty");
    assertEquals(asList("empty"), events);
  }

  @Test
  public void realtimeReportsWaveAndSpo2UnderTheirNamesUntilStopped() throws InterruptedException {
    connect(oximeter(0).on("9B 01 01", "EB 00 45 3C 06 00", "EB 01 02 05 61 0C 00 00").on("9B 01 7F", "EB 7F 00"));
    sdk.startRealtime(live);
    await("spo2 0 97 133 12 0 -1");
    sdk.stopRealtime();
    await("realtimeEnd");
    assertEquals(asList("wave 5 1 60 6 0", "spo2 0 97 133 12 0 -1", "realtimeEnd"), events);
  }

  @Test
  public void droppedLinkReportsStatus4AndClosesTheGatt() throws InterruptedException {
    connect(oximeter(0));
    fake.dropLink();
    await("status 4");
    assertTrue(shadowOf(shadowOf(fake.getDevice()).getBluetoothGatts().get(0)).isClosed());
  }

  @Test
  public void silentDeviceFailsWithTheCodeOfTheUnansweredRequest() throws InterruptedException {
    connect(oximeter(1));
    sdk.getData(data);
    await("fail 910100");
    assertEquals(asList("fail 910100"), events);
  }

  @Test
  public void blockOutOfSequenceIsAskedForAgainAndKeptOnce() throws InterruptedException {
    connect(oximeter(2).on("91 01 00", "E1 00 18 05 0C 08 1E 00 61 48 00", "E1 42 18 05 0C 08 1F 00 5A 50 00")
        .on("91 01 02", "E1 00 18 05 0C 08 1E 00 61 48 00", "E1 41 18 05 0C 08 1F 00 62 49 00"));
    sdk.getData(data);
    await("point 2024-05-12 08:31:00 98 73");
    assertEquals(asList(POINT, "point 2024-05-12 08:31:00 98 73"), events);
  }

  @Test
  public void waveFrameOutOfSequenceIsAskedForAgain() throws InterruptedException {
    connect(oximeter(0).on("90 01 01", count(1, 0)).on("90 01 02", count(2, 1))
        .on("93 01 01", "E3 18 05 0C 00 00 02 00 00").on("94 01 00", "E4 41 01 00 01 00 01 00 01 00" + z(7))
        .on("94 01 02", "E4 40 0A 00 48 01 0C 00 7A 01" + z(7))
        .on("90 01 03", count(3, 0)).on("A0 01 00", "D0 00" + z(12)));
    sdk.getData(data);
    await("end");
    assertEquals(asList("fiveMin 2024-5-12 2 [10, 200, 12, 250]", "end"), events);
  }
}
