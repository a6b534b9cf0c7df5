/*
 * Checks the SpO211 oximeter path of the plugin, using a FakeBleDevice whose replies are
 * registered per command prefix before it starts. Tests search until the device is found and then
 * connected. They then check receiveData maps and realtime events, and through written they check
 * the exact sequence of frames the plugin sent. That sequence pins down both what is sent and what
 * is left out.
 */
package com.example.valberia_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import blestub.FakeBleDevice;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SpO211 oximeter (found by the SpO2 scan, served by Cms50sSdk) through the plugin; frames as in Cms50sSdkTest. */
@RunWith(RobolectricTestRunner.class)
public class PluginSpo211Test {
  /**
   * Sixteen zero bytes that pad a data packet after its samples.
   */
  private static final String Z = " 00".repeat(16);
  private final PluginHost host = new PluginHost();
  /**
   * One fake per test, closed in tearDown; tests add replies with on before oximeter or fake.start
   * starts it.
   */
  private final FakeBleDevice fake = new FakeBleDevice("SpO211_01", "00:11:22:33:44:55", FakeBleDevice.hex("02 01 06"));

  @After
  public void tearDown() {
    host.call("stopSearchDevice");
    fake.close();
  }

  /** Answers the params, mode and status queries; status byte 2 bit 0 tells whether a record is stored. */
  private void oximeter(int stored) {
    // stored is spliced in as a single digit after 0, so it must be 0 through 9.
    fake.on("8E 01", "FE" + " 00".repeat(12)).on("83 01", "F3 00 00").on("9F 01", "EF 00 0" + stored + " 00 00 05 00 00")
        .start();
  }

  private void state(boolean hasData, boolean connect) {
    // Sorting into a TreeMap fixes the key order, connect before hasData, so the check does not
    // depend on the map type the plugin sends.
    assertEquals("{connect=" + connect + ", hasData=" + hasData + "}", new TreeMap<>(host.invoked("deviceState")).toString());
  }

  private void search() {
    host.call("startSearch", "deviceName", "SpO211");
    state(true, false);
    state(true, true);
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> receiveData() {
    host.call("receiveData");
    Map<String, Object> reply = host.invoked("receiveData");
    assertEquals("dicData", reply.get("DataType"));
    return (Map<String, Object>) reply.get("Dic");
  }

  /** Waits (2 s bound) until the written frames' code and type bytes are these, e.g. " A101". */
  private void written(String expected) {
    StringBuilder sent = new StringBuilder();
    // Checks at once, then up to 19 more times 100 ms apart, about 1.9 s in all, before asserting
    // the last snapshot.
    for (int i = 0; i < 20 && !expected.equals(sent.toString()); i++) {
      if (i > 0) host.pause(100);
      sent.setLength(0);
      // %X prints a negative byte as its unsigned value, so 0xA0 appears as A0; every frame must
      // have at least two bytes.
      for (byte[] frame : fake.written()) sent.append(String.format(" %02X%02X", frame[0], frame[1]));
    }
    assertEquals(expected, sent.toString());
  }

  @Test
  public void receiveDataSendsTheRecordThenDeletesIt() {
    // 2026-12-15 08:30:05, 3 samples: SpO2 from the 0xD2 packet, pulse from the 0xD3 packet
    fake.on("A0 01 00", "D0 00 1A 0C 0F 08 1E 05 00 00 03 00 00 00").on("A2 01", "D2 61 62 63" + Z)
        .on("A0 01 01", "D0 01 1A 0C 0F 08 1E 05 00 00 00 00 00 00").on("A3 01", "D3 48 49 4A" + Z)
        .on("A1 01 00", "D1 00 00 00").on("A1 01 01", "D1 01 00 00");
    oximeter(1);
    search();
    Map<String, Object> dic = receiveData();
    assertEquals(1, dic.get("DataCount"));
    assertEquals("{dataLength=3, day=15, hour=8, minute=30, month=12, second=5, year=2026}",
        new TreeMap<>((Map<?, ?>) dic.get("BasicInfo")).toString());
    assertArrayEquals(new int[] {97, 98, 99}, (int[]) dic.get("SpO2"));
    assertArrayEquals(new int[] {72, 73, 74}, (int[]) dic.get("Pulse"));
    // The delete's outcome is only logged: both session steps reach the device.
    written(" 8E01 8301 9F01 A001 A201 A001 A301 A302 A101 A101");
  }

  @Test
  public void noStoredRecordSendsCountZeroAndDeletesNothing() {
    oximeter(0);
    search();
    // The whole Dic is just DataCount, with no BasicInfo or sample arrays.
    assertEquals("{DataCount=0}", receiveData().toString());
    // A delete would be sent along with the receiveData call, before it reaches Dart.
    written(" 8E01 8301 9F01");
  }

  @Test
  public void realtimeSendsWaveAndValueUntilStoppedAndStopSearchReleasesTheLink() {
    // The start request gets two reply frames, read below as one wave event and one value event;
    // the 9B 01 7F prefix answers the stop.
    fake.on("9B 01 01", "EB 00 45 3C 17 00", "EB 01 02 10 61 10 02 00").on("9B 01 7F", "EB 7F 00");
    oximeter(0);
    search();
    // stopSearchDevice ends the Cms50sSdk link; the next startSearch scans and connects anew.
    host.call("stopSearchDevice");
    state(false, false);
    search();
    host.call("startSpO2Real");
    assertEquals("{barGraph=7, pulseWave=60, signalIntensity=5, state=fingerOut}",
        new TreeMap<>((Map<?, ?>) host.event("dicWave").get("Dic")).toString());
    assertEquals("{PI=272, RR=0, oxygen=97, pulse=144}", new TreeMap<>((Map<?, ?>) host.event("dicValue").get("Dic")).toString());
    host.call("stopSpO2Real");
    assertEquals("{DataType=dicOperateResult, OperateResult={OperateResult=Stop receive Realtime data successfully.}}",
        new TreeMap<>(host.invoked("stopSpO2Real")).toString());
  }

  @Test
  public void realtimeValueWithStatusOneSendsTheFallbackPi() {
    fake.on("9B 01 01", "EB 01 01 48 61 10 02 00");
    oximeter(0);
    search();
    host.call("startSpO2Real");
    assertEquals("{PI=255.0, RR=0, oxygen=97, pulse=72}", new TreeMap<>((Map<?, ?>) host.event("dicValue").get("Dic")).toString());
  }

  @Test
  public void stopSearchBeforeAFindLetsTheNextSearchScanAndRead() {
    oximeter(0);
    // No device has this name: the scan runs until stopSearchDevice.
    host.call("startSearch", "deviceName", "SpO211_02");
    // Gives the scan time to run without a match before it is stopped.
    host.pause(300);
    host.call("stopSearchDevice");
    search();
    assertEquals("{DataCount=0}", receiveData().toString());
  }

  @Test
  public void silentDeviceGetsReceiveFailOnError() {
    // No replies are registered, so receiveData goes unanswered until the plugin reports the
    // error.
    fake.start();
    search();
    host.call("receiveData");
    assertEquals("{DataType=dicError, Dic=Receive Fail}", new TreeMap<>(host.invoked("error")).toString());
  }
}
