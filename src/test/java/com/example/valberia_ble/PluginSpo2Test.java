/*
 * Runs the SpO2 oximeters other than SpO211 through the plugin, each one a FakeBleDevice that
 * answers the stored-data reads by category with counts chosen per test. text flattens receiveData
 * answers into sorted strings, which are compared whole with the expected maps. Any added, missing
 * or renamed key therefore fails the test. The host's single forward cursor means the two
 * deviceState calls of a search, and every later answer, must be read in order.
 */
package com.example.valberia_ble;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import blestub.FakeBleDevice;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SpO2 oximeters (not SpO211) through the plugin, as Dart calls it, against a FakeBleDevice. */
@RunWith(RobolectricTestRunner.class)
public class PluginSpo2Test {
  /**
   * The expected single-point map for one stored point, shared by the SpO209 and SpO208 tests.
   */
  private static final String POINT = "{DataCount=1, DeviceData=[{SpO2=97, day=12, hour=8, minute=30, month=5, pr=72, "
      + "second=0, year=2024}]}";
  /**
   * The expected continuous map for one stored record of three samples; the SpO209 test nests it
   * under ContiniousData.
   */
  private static final String PIECE = "{DataCount=1, DeviceData=[{BasicInfo={dataLength=3, day=12, hour=7, minute=0, "
      + "month=5, second=0, year=2024}, Pulse=[72, 73, 74], SpO2=[97, 98, 99]}]}";
  private final PluginHost host = new PluginHost();
  private FakeBleDevice fake;

  @After
  public void tearDown() {
    host.call("stopSearchDevice");
    if (fake != null) fake.close();
  }

  private static String z(int n) {
    return " 00".repeat(n);
  }

  private static String count(int category, int n) {
    // category and n each go in as one digit after a 0, so both must be 0 through 9.
    return "E0 0" + category + " 00 00 0" + n + " 00 00";
  }

  /** A device of this name that answers nothing. */
  private static FakeBleDevice device(String name) {
    // The name's characters are appended as hex bytes after a fixed header; every name used here
    // is six characters long.
    StringBuilder adv = new StringBuilder("02 01 06 07 09");
    for (char c : name.toCharArray()) adv.append(String.format(" %02X", (int) c));
    return new FakeBleDevice(name, "00:11:22:33:44:55", FakeBleDevice.hex(adv.toString()));
  }

  /** An oximeter answering a stored-data read with these counts of points, day steps, 5-minute steps, waves. */
  private static FakeBleDevice oximeter(String name, int points, int days, int fiveMins, int waves) {
    // A count of 0 for a category gives {DataCount=0} for it, as the no-records test shows; with
    // no waves, the A0 01 00 reply carries only zeros after its first two bytes.
    return device(name).on("81 01 01", "F1" + z(9)).on("83 01", "F3 00 00").on("84 01", "F4 00 00")
        .on("90 01 00", count(0, points)).on("91 01 00", "E1 40 18 05 0C 08 1E 00 61 48 00")
        .on("90 01 01", count(1, days)).on("92 01 00", "E2 40 18 05 0C 10 27 00 2C 01 00")
        .on("90 01 02", count(2, fiveMins)).on("93 01 01", "E3 18 05 0C 00 00 02 00 00")
        .on("94 01 00", "E4 40 0A 00 48 01 0C 00 7A 01" + z(7))
        .on("90 01 03", count(3, waves)).on("95 01 00", "E5 18 05 0C 09 0F 00 03 00 4B 00 02" + z(6))
        .on("96 01 00", "E6 40 64 00 48 01 2C 02" + z(9))
        .on("A0 01 00", waves == 0 ? "D0 00" + z(12) : "D0 00 18 05 0C 07 00 00 00 00 03 00 00 00")
        .on("A2 01", "D2 61 62 63" + z(16))
        .on("A0 01 01", "D0 01 18 05 0C 07 00 00 00 00 03 00 00 00").on("A3 01", "D3 48 49 4A" + z(16))
        .on("9B 01 01", "EB 00 45 3C 06 00", "EB 01 02 05 61 0C 00 00").on("9B 01 7F", "EB 7F 00");
  }

  /** startSearch for this name; returns the two deviceState maps (found, connected). */
  private String search(String name) {
    host.call("startSearch", "deviceName", name);
    // Joins the found and connected maps with a space, each printed in the plugin map's own key
    // order.
    return host.invoked("deviceState") + " " + host.invoked("deviceState");
  }

  /** The "Dic" of the next receiveData, after checking it is "dicData"; int[] shown as lists, keys sorted. */
  private String receiveData() {
    host.call("receiveData");
    Map<String, Object> reply = host.invoked("receiveData");
    assertEquals("dicData", reply.get("DataType"));
    return text(reply.get("Dic"));
  }

  private static String text(Object value) {
    // int[] has no readable toString, so arrays are shown as lists, such as [97, 98, 99].
    if (value instanceof int[]) return Arrays.toString((int[]) value);
    if (value instanceof List) return ((List<?>) value).stream().map(PluginSpo2Test::text).collect(Collectors.joining(", ", "[", "]"));
    if (!(value instanceof Map)) return String.valueOf(value);
    // Sorting keys through a TreeMap makes the text independent of iteration order, and values
    // recurse, so nested maps and lists are normalised too.
    return new TreeMap<>((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + "=" + text(e.getValue()))
        .collect(Collectors.joining(", ", "{", "}"));
  }

  @Test
  public void spo209SearchConnectsAndReceiveDataSendsEveryMap() {
    fake = oximeter("SpO209", 1, 1, 1, 1).start();
    assertEquals("{hasData=true, connect=false} {hasData=true, connect=true}", search("SpO209"));
    assertEquals("{ContiniousData=" + PIECE + ", DayStep={DataCount=1, DeviceData=[{calorie=172, day=12, month=5, "
        + "step=5008, year=2024}]}, ECG={DataCount=1, DeviceData=[{BasicInfo={chineseResult=2, dataLength=3, "
        + "day=12, englishResult=2, hour=9, hr=75, minute=15, month=5, second=0, year=2024}, Data=[100, 200, 300]}]}, "
        + "MinuteStep={DataCount=1, DeviceData=[{BasicInfo={dataLength=2, day=12, month=5, year=2024}, "
        + "Data={calorie=[10, 12], step=[200, 250]}}]}, SingleSpO2=" + POINT + "}", receiveData());
  }

  @Test
  public void spo208AfterStopSearchScansAgainAndSendsThePointMap() {
    fake = oximeter("SpO208", 1, 0, 0, 0).start();
    search("SpO208");
    host.call("stopSearchDevice");
    // After stopSearchDevice, the search must again report found and then connected, which shows
    // it scanned afresh.
    assertEquals("{hasData=true, connect=false} {hasData=true, connect=true}", search("SpO208"));
    assertEquals(POINT, receiveData());
  }

  @Test
  public void spo213IsSetAsStandardDeviceAndSendsTheContinuousMap() {
    fake = oximeter("SpO213", 0, 0, 0, 1).start();
    search("SpO213");
    // Only waves is nonzero, so the answer is the continuous map alone rather than SpO209's map of
    // all categories.
    assertEquals(PIECE, receiveData());
  }

  @Test
  public void realtimeSendsWaveAndValueEventsUntilStopped() {
    fake = oximeter("SpO209", 0, 0, 0, 0).start();
    search("SpO209");
    host.call("startSpO2Real");
    assertEquals("{barGraph=6, pulseWave=60, signalIntensity=5, state=OK}", text(host.event("dicWave").get("Dic")));
    assertEquals("{PI=12, RR=-1, oxygen=97, pulse=133}", text(host.event("dicValue").get("Dic")));
    host.call("stopSpO2Real");
    assertEquals("{DataType=dicOperateResult, OperateResult={OperateResult=Stop receive Realtime data successfully.}}",
        text(host.invoked("stopSpO2Real")));
  }

  @Test
  public void spo209WithNoRecordsSendsEveryMapWithCountZero() {
    fake = oximeter("SpO209", 0, 0, 0, 0).start();
    search("SpO209");
    // SpO209 always answers with all five categories, each with a count of zero here.
    assertEquals("{ContiniousData={DataCount=0}, DayStep={DataCount=0}, ECG={DataCount=0}, MinuteStep={DataCount=0}, "
        + "SingleSpO2={DataCount=0}}", receiveData());
  }

  @Test
  public void silentDeviceGetsReceiveFailOnErrorAfterTheTimeout() {
    // The device answers nothing, so the error must arrive within the host's 10 s wait for
    // invoked.
    fake = device("SpO208").start();
    search("SpO208");
    host.call("receiveData");
    assertEquals("{DataType=dicError, Dic=Receive Fail}", text(host.invoked("error")));
  }
}
