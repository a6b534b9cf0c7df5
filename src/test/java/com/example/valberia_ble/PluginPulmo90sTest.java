/*
 * Drives the PULMO90S jobs through the plugin exactly as Dart does, with PluginHost carrying the
 * channel and a FakeBleDevice answering written frames with canned replies. Each test starts a
 * fake and searches until two deviceState calls report it found and then connected. It then issues
 * one job and checks the invokeMethod calls or events that come back, in arrival order. tearDown
 * stops the search and closes whichever fake the test left in the field.
 */
package com.example.valberia_ble;

import static device.BleScannerTest.withHistory;
import static device.BleScannerTest.withMeasurement;
import static org.junit.Assert.assertEquals;

import blestub.FakeBleDevice;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PULMO90S jobs through the plugin as Flutter calls it, against a FakeBleDevice. */
@RunWith(RobolectricTestRunner.class)
public class PluginPulmo90sTest {
  /**
   * Tolerance for comparing the plugin's floats with double literals; 1.01f widened to double
   * differs from 1.01 by under 1e-7, well inside it.
   */
  static final double D = 1e-4;
  // Flags, complete local name "PULMO90S"; then manufacturer data "DATA" (the device has new data).
  static final String PLAIN = "020106 0909 50554C4D4F393053", ADV = PLAIN + " 05FF 44415441";

  final PluginHost host = new PluginHost();
  FakeBleDevice fake;

  @After
  public void tearDown() {
    host.call("stopSearchDevice");
    // The null check covers a test that fails before any fake has been started.
    if (fake != null) fake.close();
  }

  /** Starts the device and searches for it as Dart does, up to the connected state. */
  void connect(FakeBleDevice device) {
    // The started device is kept in fake so tearDown and the tests can close or replace it.
    fake = device.start();
    host.call("startSearch", "deviceName", "PULMO90S");
    // The first report is the scan match, before any link exists; the second comes once the link
    // is up, and hasData is true in both because ADV carries manufacturer data.
    assertEquals(Map.of("hasData", true, "connect", false), host.invoked("deviceState"));
    assertEquals(Map.of("hasData", true, "connect", true), host.invoked("deviceState"));
  }

  static FakeBleDevice pulmo() {
    return new FakeBleDevice("PULMO90S", "00:11:22:33:44:55", FakeBleDevice.hex(ADV));
  }

  /** A call whose arguments are the bare value, as startSpMeasure and stopSpMeasure take them. */
  void callBare(String method, Object argument) {
    // Unlike host.call, this does not run the looper; the host.event or host.invoked that follows
    // does, and the success check runs whenever the plugin answers.
    host.messenger.send("valberia_ble", new MethodCall(method, argument), new MethodChannel.Result() {
      @Override public void success(Object value) { assertEquals("Success", value); }
      @Override public void notImplemented() { throw new AssertionError(method); }
    });
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> dic(Map<String, Object> reply) {
    // Replies carry their payload under "Dic".
    return (Map<String, Object>) reply.get("Dic");
  }

  static float f(Map<String, Object> dic, String key) {
    // Takes any Number the codec delivers and narrows it to float, the precision that the
    // assertions compare at within D.
    return ((Number) dic.get(key)).floatValue();
  }

  @Test
  public void searchConnectsAndAfterStopSearchesAgain() {
    connect(pulmo());
    host.call("stopSearchDevice");
    assertEquals(Map.of("hasData", false, "connect", false), host.invoked("deviceState"));
    // Found again; advertising no manufacturer data now, it connects with hasData false and no
    // scan-time state.
    fake.close();
    // The replacement advertises PLAIN only, which is why the second search reports hasData false.
    fake = new FakeBleDevice("PULMO90S", "00:11:22:33:44:55", FakeBleDevice.hex(PLAIN)).start();
    host.call("startSearch", "deviceName", "PULMO90S");
    assertEquals(Map.of("hasData", false, "connect", true), host.invoked("deviceState"));
  }

  @Test
  public void failedConnectReportsNoConnectionAndScansAgain() {
    // Random service and characteristic UUIDs match nothing the plugin expects, so the link fails
    // after the match.
    fake = pulmo().service(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()).start();
    host.call("startSearch", "deviceName", "PULMO90S");
    assertEquals(Map.of("hasData", true, "connect", false), host.invoked("deviceState"));
    // The failed link is reported as neither data nor connection.
    assertEquals(Map.of("hasData", false, "connect", false), host.invoked("deviceState"));
    // The rescan, 3 s later, finds the device again.
    assertEquals(Map.of("hasData", true, "connect", false), host.invoked("deviceState"));
  }

  @Test
  public void silentDeviceEndsInAnErrorCall() {
    connect(pulmo());
    // pulmo() registers no replies, so the request goes unanswered until the plugin gives up;
    // invoked waits up to 10 s for that error call.
    host.call("synchronizeTime");
    Map<String, Object> error = host.invoked("error");
    assertEquals("dicError", error.get("DataType"));
    assertEquals("Receive Fail", error.get("Dic"));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void historySendsEveryRecordThenTheEndThenEmpty() {
    connect(withHistory(pulmo()));
    // Each record, the MVV result and the closing message arrive as separate receiveSpHistoryData
    // calls, read here one after another.
    host.call("receiveSpHistoryData", "dataType", 0);
    Map<String, Object> first = host.invoked("receiveSpHistoryData");
    assertEquals("dicHistory", first.get("DataType"));
    Map<String, Object> record = dic(first);
    assertEquals(1, record.get("number"));
    assertEquals(2026, record.get("year"));
    assertEquals(12, record.get("month"));
    assertEquals(45, record.get("sec"));
    assertEquals(170, record.get("height"));
    assertEquals("ID000001", record.get("userID"));
    assertEquals(1.01, f(record, "FVC"), D);
    assertEquals(1.02, f(record, "FEV0.5"), D);
    assertEquals(1.51, f(record, "MTC50-25"), D);
    List<Map<String, Object>> wave = (List<Map<String, Object>>) record.get("wavedataList");
    assertEquals(2, wave.size());
    assertEquals(0.6, f(wave.get(1), "FlowRate"), D);
    assertEquals(0.7, f(wave.get(1), "Capacity"), D);
    assertEquals(0.8, f(wave.get(1), "Time"), D);
    Map<String, Object> mvv = dic(host.invoked("receiveSpHistoryData"));
    assertEquals(3.01, f(mvv, "MVV"), D);
    assertEquals(3.10, f(mvv, "ttot"), D);
    assertEquals(1, ((List<?>) mvv.get("wavedataList")).size());
    // Once every record has been sent, the plugin closes the read with an operate result on the
    // same method name.
    Map<String, Object> end = host.invoked("receiveSpHistoryData");
    assertEquals("dicOperateResult", end.get("DataType"));
    assertEquals("Receive History data successfully.", dic(end).get("OperateResult"));

    // A second read straight after finds nothing left and answers only with the empty message.
    host.call("receiveSpHistoryData", "dataType", 0);
    assertEquals("History data is empty.", dic(host.invoked("receiveSpHistoryData")).get("OperateResult"));
  }

  @Test
  public void measurementStreamsStateWaveResultsAndEndThenStops() {
    connect(withMeasurement(pulmo()));
    // The bare argument 1 is echoed back as dataType in the start result.
    callBare("startSpMeasure", 1);
    // The measurement streams over the event channel rather than as invokeMethod calls, and the
    // start result comes first.
    Map<String, Object> start = dic(host.event("dicOperateResult"));
    assertEquals("Start receive Realtime data successfully.", start.get("OperateResult"));
    assertEquals(0, start.get("result"));
    assertEquals(1, start.get("dataType"));
    Map<String, Object> w = dic(host.event("dicRealtimeWave"));
    assertEquals(1, f(w, "FlowRate"), D);
    assertEquals(2, f(w, "Capacity"), D);
    assertEquals(3, f(w, "Time"), D);
    Map<String, Object> a = dic(host.event("dicRealtime"));
    assertEquals(3, a.get("startIndex"));
    assertEquals(9, a.get("endIndex"));
    assertEquals(1.01, f(a, "FVC"), D);
    assertEquals(1.45, f(a, "EVOL(Vext)"), D);
    assertEquals(1.51, f(a, "MTC50-25"), D);
    // SVC, MVV and MV results: the first value and ttot, the last.
    for (Object[] kind : new Object[][] {{"VC", 2.01, 2.12}, {"MVV", 3.01, 3.10}, {"MV", 4.01, 4.08}}) {
      Map<String, Object> r = dic(host.event("dicRealtime"));
      assertEquals((double) kind[1], f(r, (String) kind[0]), D);
      assertEquals((double) kind[2], f(r, "ttot"), D);
    }
    Map<String, Object> end = dic(host.event("dicOperateResult"));
    assertEquals("Receive Realtime data successfully.", end.get("OperateResult"));

    callBare("stopSpMeasure", 1);
    // The stop answer comes back as an invokeMethod call, unlike the streamed events before it.
    Map<String, Object> stop = host.invoked("stopSpMeasure");
    assertEquals("dicOperateResult", stop.get("DataType"));
    assertEquals("Stop receive Realtime data successfully.", dic(stop).get("OperateResult"));
    assertEquals(1, dic(stop).get("result"));
  }

  @Test
  public void synchronizeTimeAnswersSuccess() {
    // The fake answers a written frame starting 83 with this single reply.
    connect(pulmo().on("83", "F3 00 73"));
    host.call("synchronizeTime");
    Map<String, Object> sync = host.invoked("synchronizeTime");
    assertEquals("dicOperateResult", sync.get("DataType"));
    assertEquals("SynchronizeTimeSuccess", dic(sync).get("OperateResult"));
  }
}
