/*
 * Runs the RT10 breathing-trainer jobs through the plugin, with a FakeBleDevice that answers the
 * plugin's command frames using replies keyed by their leading bytes. Most tests start the shared
 * dev, search until it is found and then connected, send one call and check the last frame written
 * and the answer. Answers come either as an invokeMethod call whose name ends in Operator or as
 * events on the event channel. Both kinds are read through the host's single forward cursor.
 */
package com.example.valberia_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blestub.FakeBleDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RT10 jobs through the plugin as Dart calls it; the frames are those of ValberiaRTSdkTest. */
@RunWith(RobolectricTestRunner.class)
public class PluginRt10Test {
  private final PluginHost host = new PluginHost();
  /**
   * Built once per test instance; a test may replace it before starting it, and close shuts
   * whichever one is current.
   */
  private FakeBleDevice dev = new FakeBleDevice("RT10-0001", "00:11:22:33:44:55", FakeBleDevice.hex("0A 09 52 54 31 30 2D 30 30 30 31"))
      .on("A0", "D0 00 50")
      .on("91 00", "D1 00 51", "D2 01 00 00 01 7B 00 32 00 10 00 64 00 05 7A", "D2 02 01 2C 01 64 00 0A 00 10 27 07 00 00 2E",
          "D3 01 05 03 7B 00 32 00 04 5A 2C 01 64 00 00 01 40 00 20 00 19 00 0C 08 10 27 10 0E 00 5B", "D4 02 56")
      .on("91 01", "D4 02 56")
      .on("A5", "D5 03 58");

  @After
  public void close() {
    host.call("stopSearchDevice");
    dev.close();
  }

  private void state(boolean hasData, boolean connect) {
    Map<String, Object> s = host.invoked("deviceState");
    assertEquals(hasData, s.get("hasData"));
    assertEquals(connect, s.get("connect"));
  }

  /** startSearch: the match is reported, then the link. */
  private void search() {
    host.call("startSearch", "deviceName", "RT10");
    state(true, false);
    state(true, true);
  }

  private byte[] lastWritten() {
    List<byte[]> w = dev.written();
    return w.get(w.size() - 1);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> dic(Map<String, Object> reply) {
    // Every reply passed here must be an operate result; anything else fails the assertion.
    assertEquals("dicOperateResult", reply.get("DataType"));
    return (Map<String, Object>) reply.get("Dic");
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> data(String dataType) {
    return (Map<String, Object>) host.event(dataType).get("Dic");
  }

  /** Keys with their values as the plugin's floats; a Float arrives as the codec's Double. */
  private static void floats(Map<String, Object> map, Object... keyValues) {
    for (int i = 0; i < keyValues.length; i += 2) {
      // Both sides are narrowed to float and compared exactly: the plugin's 1.23f reaches the test
      // as the Double 1.2300000190734863, which narrows back to 1.23f, equal to (float) 1.23.
      assertEquals((String) keyValues[i], ((Number) keyValues[i + 1]).floatValue(), ((Double) map.get(keyValues[i])).floatValue(), 0);
    }
  }

  @Test
  public void searchConnectsAndSearchesAgainAfterStop() {
    dev.start();
    search();
    host.call("stopSearchDevice");
    state(false, false);
    search();
  }

  @Test
  public void failedLinkIsReportedAndTheSearchGoesOn() {
    // Empty advertising and a service UUID the plugin does not look for, so the first link attempt
    // fails.
    dev = new FakeBleDevice("RT10-0001", "00:11:22:33:44:55", new byte[0])
        .service(UUID.randomUUID(), FakeBleDevice.WRITE, FakeBleDevice.NOTIFY).start();
    host.call("startSearch", "deviceName", "RT10");
    state(true, false);
    // Gives the device the expected service while the failed attempt is under way, so a later
    // attempt can link.
    dev.service(FakeBleDevice.SERVICE, FakeBleDevice.WRITE, FakeBleDevice.NOTIFY);
    state(false, false);
    // found again and linked, after a match already under way fails once more if it came first
    for (int i = 0; !(Boolean) host.invoked("deviceState").get("connect"); i++) assertTrue(i < 4);
  }

  @Test
  public void setTrainParamAnswersOnItsMethod() {
    dev.start();
    search();
    // Every value goes as a string, as Dart sends it.
    host.call("setTrainParam", "mode", "1", "targetCapacity", "1.257", "targetFlow", "2.1", "targetCount", "5");
    assertEquals("Breathing trainer set parameters successfully.", dic(host.invoked("setTrainParamOperator")).get("OperateResult"));
    // hundredths: 125 (cut past the hundredth) and 210 (exact)
    assertArrayEquals(FakeBleDevice.hex("A0 01 7D 00 52 01 05 76"), lastWritten());
  }

  @Test
  public void startTrainStreamsLiveDataResultAndTheDevicesStop() {
    dev.start();
    search();
    host.call("startTrain");
    // The start frame has already been written when call returns.
    assertArrayEquals(FakeBleDevice.hex("91 00 11"), lastWritten());
    assertEquals("Start training successfully.", dic(host.event("dicOperateResult")).get("OperateResult"));
    Map<String, Object> w = data("dicWave");
    assertEquals(0, w.get("bagNumber"));
    assertEquals(1, w.get("trainTime"));
    floats(w, "capacity", 1.23, "flow", 0.5, "power", 0.16, "time", 1);
    // pressure arrives as a String, while the other wave values are numbers.
    assertEquals("5", w.get("pressure"));
    Map<String, Object> s = data("dicSegmentResult");
    floats(s, "capacity", 1.72, "aveFlow", 1, "avePower", 0.1, "cumulativeEnergy", 50.08);
    assertEquals("7", s.get("avePressure"));
    Map<String, Object> r = data("dicResult");
    assertEquals(1, r.get("mode"));
    assertEquals(5, r.get("targetCount"));
    assertEquals(3, r.get("impedanceRating"));
    assertEquals(90, r.get("trainScore"));
    assertEquals(4, r.get("completeTime"));
    floats(r, "targetCapacity", 1.23, "targetFlow", 0.5, "maxCapacity", 1.72, "avgCapacity", 1, "maxFlow", 1.28, "avgFlow", 0.64,
        "maxPower", 0.32, "avgPower", 0.25, "maxPressure", 12, "avgPressure", 8,
        "totalEnergy", 5008, "trainTime", 18.08);
    // The device ends the session itself: while startTrain is the last call, its stop is an event.
    Map<String, Object> stop = dic(host.event("dicOperateResult"));
    assertEquals(2, stop.get("result"));
    // No stop answer under the stopTrainOperator name follows, because the stop was reported as an
    // event.
    assertTrue(host.quiet("stopTrainOperator", 300));
  }

  @Test
  public void stopTrainAnswersOnItsMethod() {
    dev.start();
    search();
    host.call("stopTrain");
    assertArrayEquals(FakeBleDevice.hex("91 01 12"), lastWritten());
    Map<String, Object> stop = dic(host.invoked("stopTrainOperator"));
    assertEquals("Stop receive Realtime data successfully.", stop.get("OperateResult"));
    assertEquals(2, stop.get("result"));
  }

  @Test
  public void impedanceLevelIsAnsweredOncePerCall() {
    dev.start();
    search();
    host.call("getImpedanceLevel");
    assertArrayEquals(FakeBleDevice.hex("A5 25"), lastWritten());
    Map<String, Object> level = dic(host.invoked("getImpedanceLevelOperator"));
    assertEquals(3, level.get("ImpedanceRating"));
    assertEquals("Breathing trainer get impedance successfully.", level.get("OperateResult"));
    // An unsolicited frame after the answer; quiet then checks that it produced no second answer.
    dev.send(FakeBleDevice.hex("D5 04 59"));
    assertTrue(host.quiet("getImpedanceLevelOperator", 300));
  }
}
