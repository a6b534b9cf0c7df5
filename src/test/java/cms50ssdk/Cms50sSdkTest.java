/*
 * Robolectric tests that drive Cms50sSdk against a scripted FakeBleDevice. Each test connects,
 * makes SDK calls, scripts or pushes the device's replies, and checks the events that a single
 * Recorder turns into strings on a queue. expect takes the next event with a timeout, so events
 * must arrive in the asserted order, and a missing one shows up as null. tearDown stops any scan
 * and closes the fake after every test.
 */
package cms50ssdk;

import static blestub.FakeBleDevice.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import blestub.FakeBleDevice;
import cms50sbean.Spo2Result;
import cms50scallback.Cms50sConnectCallback;
import cms50scallback.RealtimeCallback;
import cms50scallback.ResultCallback;
import cms50scallback.SessionCallback;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Cms50sSdk as the plugin calls it, against FakeBleDevice playing an "SpO211" oximeter.
// Cms50Device arms a call's timeout on the caller's thread after sending, and its reader thread
// arms the next one: the reply to a call's own command is sent once the call has returned, so the
// two never overlap (a real link takes milliseconds to answer).
@RunWith(RobolectricTestRunner.class)
public class Cms50sSdkTest {
  /**
   * A blocking queue, because the callbacks come from SDK and fake threads while the test thread
   * polls.
   */
  private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
  private final Recorder recorder = new Recorder();
  private FakeBleDevice fake;
  private Cms50sSdk sdk;
  /**
   * Written by onSuccess before it queues "result", so a test reading it after expect("result")
   * sees the new value.
   */
  private Spo2Result result;

  private class Recorder implements Cms50sConnectCallback, ResultCallback, SessionCallback, RealtimeCallback {
    public void onConnectStatus(int status) { events.add("status " + status); }
    public void onSuccess(Spo2Result r) { result = r; events.add("result"); }
    public void onSuccess(int type) { events.add("deleted " + type); }
    public void onFail(int code) { events.add("fail " + code); }
    public void onRealtimeWaveData(int signal, int extra, int wave, int bar, int finger) {
      events.add("wave " + signal + " " + extra + " " + wave + " " + bar + " " + finger);
    }
    public void onSpo2Data(int status, int spo2, int pr, int pi) { events.add("spo2 " + status + " " + spo2 + " " + pr + " " + pi); }
    public void onRealtimeEnd() { events.add("end"); }
  }

  @After
  public void tearDown() {
    if (sdk != null) sdk.stopScan();
    if (fake != null) fake.close();
  }

  private void expect(String event, int seconds) throws InterruptedException {
    // poll gives null on timeout, so a missing event fails with the expected text against null.
    assertEquals(event, events.poll(seconds, TimeUnit.SECONDS));
  }

  private FakeBleDevice oximeter(String address) {
    return new FakeBleDevice("SpO211_01", address, hex("02 01 06"));
  }

  /**
   * The answer each getData test pushes to the first request, 8E 01, which the SDK sends before
   * any scripted exchange.
   */
  private static final String PARAMS = "FE 00 00 00 00 00 00 00 00 00 00 00 00";

  private void connect(FakeBleDevice device) throws InterruptedException {
    fake = device.start();
    sdk = new Cms50sSdk(RuntimeEnvironment.getApplication());
    sdk.connect(fake.getDevice(), recorder);
    // Every test's link must reach status 6 within two seconds before the test goes on.
    expect("status 6", 2);
  }

  // A 0xD2/0xD3 packet: the samples from samples[from], one per byte after the code.
  private static byte[] packet(int code, int[] samples, int from) {
    byte[] frame = new byte[20];
    frame[0] = (byte) code;
    // Samples past the array's end leave their bytes at 0: starting from 27 with 30 samples fills
    // only bytes 1 to 3.
    for (int i = 0; i < 19 && from + i < samples.length; i++) frame[1 + i] = (byte) samples[from + i];
    return frame;
  }

  @Test
  public void connectReportsSixAndStopScanReleasesTheLink() throws Exception {
    connect(oximeter("00:11:22:33:44:55"));
    // Taken before the release, so the test can still check that the link was closed.
    BluetoothGatt gatt = shadowOf(fake.getDevice()).getBluetoothGatts().get(0);
    sdk.stopScan();
    sdk = null;
    expect("status 8", 2);
    assertTrue(shadowOf(gatt).isClosed());
  }

  @Test
  public void getDataReturnsTheStoredRecordThenDeleteDataSucceeds() throws Exception {
    int[] spo2 = new int[30];
    int[] pulse = new int[30];
    // 27 slots a packet, of which the packet's 19 bytes fill the first ones.
    for (int i = 0; i < 30; i++) {
      // Indexes 0 to 18 carry values, 19 to 26 stay 0 for the unused slots, and 27 to 29 start the
      // next packet, so spo2[27] is 97 and pulse[27] is 87.
      spo2[i] = i % 27 < 19 ? 90 + i % 10 : 0;
      pulse[i] = i % 27 < 19 ? 60 + i : 0;
    }
    // Each on pairs a request with the reply the fake sends back when that request is written.
    FakeBleDevice device = oximeter("00:11:22:33:44:55")
        .on("83 01", "F3 00 00")
        .on("9F 01", "EF 00 01 00 00 05 00 00")
        // 2026-12-15 08:30:05, 30 samples (bytes 10-12, low group first)
        .on("A0 01 00", "D0 00 1A 0C 0F 08 1E 05 00 00 1E 00 00 00")
        .on("A0 01 01", "D0 01 1A 0C 0F 08 1E 05 00 00 00 00 00 00")
        .on("A1 01 01", "D1 01 00 00");
    // One request answered by two frames: samples 0 to 18, then samples 27 to 29.
    device.on(hex("A2 01"), new byte[][] {packet(0xD2, spo2, 0), packet(0xD2, spo2, 27)});
    device.on(hex("A3 01"), new byte[][] {packet(0xD3, pulse, 0), packet(0xD3, pulse, 27)});
    connect(device);

    sdk.getData(recorder);
    fake.send(hex(PARAMS));
    // Three seconds, since the readout takes several rounds of request and reply.
    expect("result", 3);
    assertEquals("2026-12-15 08:30:05", result.getTime());
    assertEquals(30, result.getDataLength());
    // The whole 30-entry arrays are compared, so the zeros in slots 19 to 26 must come back as
    // zeros.
    assertArrayEquals(spo2, result.getSpO2());
    assertArrayEquals(pulse, result.getPulse());
    // params, mode, status, wave header, wave data, pulse header, pulse data, pulse samples echoed
    StringBuilder sent = new StringBuilder();
    for (byte[] frame : fake.written()) sent.append(String.format(" %02X%02X", frame[0], frame[1]));
    assertEquals(" 8E01 8301 9F01 A001 A201 A001 A301 A302", sent.toString());

    sdk.deleteData(recorder);
    fake.send(hex("D1 00 00 00"));
    expect("deleted 0", 2);
  }

  @Test
  public void startRealtimeReportsWaveAndSpo2ThenStopRealtimeEnds() throws Exception {
    // Wave: signal 5 (byte 2, low bits), flag bit 6 of byte 2, wave 60, bar 7, finger bit 4 of byte 4.
    // SpO2: trend bit 0 of byte 2, pulse 0x10 + bit 1 of byte 2 as 0x80 = 144, SpO2 97, PI 16 + 2 << 7.
    connect(oximeter("00:11:22:33:44:55"));
    sdk.startRealtime(recorder);
    // Both frames go in one send; the events must still come out wave first.
    fake.send(hex("EB 00 45 3C 17 00"), hex("EB 01 03 10 61 10 02 00"));
    expect("wave 5 1 60 7 1", 2);
    expect("spo2 1 97 144 272", 2);
    sdk.stopRealtime();
    // The device's frame that ends live mode, after which the test waits for the end event.
    fake.send(hex("EB 7F 00"));
    expect("end", 2);
  }

  @Test
  public void realtimeValuesOutOfRangeAreClampedOrMinusOne() throws Exception {
    // Signal above 8 gives 8; zero pulse, SpO2 and PI give -1.
    connect(oximeter("00:11:22:33:44:55"));
    sdk.startRealtime(recorder);
    // Byte 2 = 0x0F gives signal 15, which is clamped to 8; every other field is zero.
    fake.send(hex("EB 00 0F 00 00 00"), hex("EB 01 00 00 00 00 00 00"));
    expect("wave 8 0 0 0 0", 2);
    expect("spo2 0 -1 -1 -1", 2);
  }

  @Test
  public void deviceWithoutRecordGivesAResultWithoutTime() throws Exception {
    // Status byte 2 without bit 0: nothing stored, so the readout ends at once.
    connect(oximeter("00:11:22:33:44:55")
        .on("83 01", "F3 00 00")
        .on("9F 01", "EF 00 00 00 00 05 00 00"));
    sdk.getData(recorder);
    fake.send(hex(PARAMS));
    expect("result", 3);
    // No D0 header was read, so the time stays null.
    assertEquals(null, result.getTime());
    assertEquals(0, result.getDataLength());
  }

  @Test
  public void linkWithoutTheServiceReportsTwoAndALostLinkEight() throws Exception {
    // The service and both characteristics use one unrelated UUID, so the UART service is missing.
    UUID other = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    fake = oximeter("00:11:22:33:44:66").service(other, other, other).start();
    // Not stored in sdk, so tearDown leaves this instance alone; fake.close frees the field for
    // the second connect.
    new Cms50sSdk(RuntimeEnvironment.getApplication()).connect(fake.getDevice(), recorder);
    expect("status 2", 2);
    fake.close();

    connect(oximeter("00:11:22:33:44:55"));
    // Drops the link from the device side, without any SDK call.
    fake.dropLink();
    expect("status 8", 2);
  }

  @Test
  public void silentDeviceFailsWithTheCommandCode() throws Exception {
    connect(oximeter("00:11:22:33:44:55"));
    sdk.getData(recorder);
    // 10: queryParams, the command left unanswered
    expect("fail 10", 7);
  }
}
