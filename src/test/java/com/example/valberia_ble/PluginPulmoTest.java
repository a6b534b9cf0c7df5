/*
 * Exercises the PULMO jobs of the plugin against a FakeBleDevice that answers each command prefix
 * with frames built by ValberiaSdkTest's helpers. connect registers every reply the jobs need,
 * starts the device and expects the found-then-connected deviceState calls. Tests then check what
 * the plugin sends to Dart and the frames it writes to the device. For parameters they also check
 * state held inside the plugin's sdk, reached by reflection. tearDown stops the search first and
 * closes the device only if the test got as far as creating it.
 */
package com.example.valberia_ble;

import static blestub.FakeBleDevice.hex;
import static com.valberia.sp.code.connect.ValberiaSdkTest.f;
import static com.valberia.sp.code.connect.ValberiaSdkTest.record;
import static com.valberia.sp.code.connect.ValberiaSdkTest.w;
import static com.valberia.sp.code.connect.ValberiaSdkTest.wave;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blestub.FakeBleDevice;

import com.valberia.sp.code.bean.UserParams;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PULMO jobs through the plugin, against FakeBleDevice playing a PULMO80A (SP70BEXP) spirometer. */
@RunWith(RobolectricTestRunner.class)
public class PluginPulmoTest {
  /** Manufacturer data "DT240506": a day that is not today, so the device has data. */
  private static final byte[] AD = hex("0C FF 44 54 32 34 30 35 30 36 00 00 00");
  private final PluginHost host = new PluginHost();
  private FakeBleDevice dev;

  @After
  public void tearDown() {
    host.call("stopSearchDevice");
    if (dev != null) dev.close();
  }

  /**
   * Wraps each reply in its own one-frame array, the nested shape dev.on takes, so every reply
   * goes out as a single frame.
   */
  private void on(String prefix, byte[]... replies) {
    byte[][][] each = new byte[replies.length][][];
    for (int i = 0; i < replies.length; i++) each[i] = new byte[][] {replies[i]};
    dev.on(hex(prefix), each);
  }

  /** Plays the device; startSearch finds and connects it. */
  private void connect() {
    dev = new FakeBleDevice("PULMO80A-0001", "00:11:22:33:44:55", AD);
    // Replies are keyed by the leading bytes of the frame the plugin writes, and all of them are
    // registered before dev.start.
    on("80", f(0xF0));
    on("83", f(0xF3, 0));
    on("82", f(0xF2, 0, 0, 0, 3, 2, 1));
    on("81", f(0xF1, 0, 0, 0, 5, 2, 1, 0, 0));
    on("94 14", f(0xE4, 0, w(400, 330, 700, 820, 610, 450, 210, 390, 360, 390)));
    on("90", f(0xE0, w(2), new byte[6]));
    on("91 00 01", record(1, false));
    on("91 01 01", record(2, false));
    on("92", wave(1), wave(2));
    on("91 7E", f(0xE1, 0x7E, new byte[41]));
    on("93", f(0xE3, 0));
    on("8B", f(0xFB, 0));
    dev.start();
    searchFinds();
  }

  private void searchFinds() {
    // startSearch answers Success at once; the match and the link follow later as deviceState
    // calls.
    assertEquals("Success", host.call("startSearch", "deviceName", "PULMO80A"));
    assertEquals(Map.of("hasData", true, "connect", false), host.invoked("deviceState"));
    assertEquals(Map.of("hasData", true, "connect", true), host.invoked("deviceState"));
  }

  @Test
  public void startSearchConnectsAndSearchesAgainAfterStop() {
    connect();
    // The SDK is released: no rescan of its own; the next startSearch scans.
    disconnectsWithoutRescan("stopSearchDevice");
    searchFinds();
  }

  @Test
  public void aDroppedLinkIsReportedAtOnceAndRescannedThreeSecondsLater() {
    connect();
    dev.dropLink();
    assertEquals(Map.of("hasData", false, "connect", false), host.invoked("deviceState"));
    // The wait holds no thread: no rescan at once, and the device is found again after it.
    assertTrue(host.quiet("deviceState", 300));
    assertEquals(Map.of("hasData", true, "connect", false), host.invoked("deviceState"));
    assertEquals(Map.of("hasData", true, "connect", true), host.invoked("deviceState"));
  }

  private void disconnectsWithoutRescan(String method) {
    // Both stopSearchDevice and cancelConnect are checked through here.
    host.call(method);
    assertEquals(Map.of("hasData", false, "connect", false), host.invoked("deviceState"));
    // A rescan would start as the disconnect is reported and find the device within this time.
    assertTrue(host.quiet("deviceState", 300));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void receiveDataSendsTheRecordsThenDeletesThem() {
    connect();
    host.call("receiveData");
    Map<String, Object> answer = host.invoked("receiveData");
    assertEquals("dicData", answer.get("DataType"));
    Map<String, Object> dic = (Map<String, Object>) answer.get("Dic");
    assertEquals("PULMO80A", dic.get("DeviceType"));
    // Two records, one from each reply registered for 91 00 01 and 91 01 01.
    assertEquals(2, dic.get("DataCount"));
    Map<String, Object> second = ((List<Map<String, Object>>) dic.get("DeviceData")).get(1);
    Map<String, Object> caseData = (Map<String, Object>) second.get("CaseData");
    assertEquals("2", caseData.get("CaseID"));
    assertEquals("165", caseData.get("Height"));
    Map<String, Object> measured = (Map<String, Object>) caseData.get("MeasurementData");
    assertEquals("3.80", measured.get("FVC"));
    assertEquals("81.6", measured.get("FEV1/FVC"));
    assertEquals(3, ((List<?>) second.get("WaveData")).size());
    assertEquals("4.00", ((Map<String, Object>) second.get("EstimateValue")).get("estimate_FVC"));
    // The delete the plugin sends after the read reaches the device.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !lastWritten(0x93); ) host.pause(20);
    // Checked only after polling for up to 5 s, in 20 ms pauses, until the last written frame
    // starts with 0x93, since the delete goes out after the answer reaches Dart.
    assertArrayEquals(hex("93 13"), last());
  }

  private byte[] last() {
    // Assumes at least one frame has been written; an empty list throws here.
    List<byte[]> written = dev.written();
    return written.get(written.size() - 1);
  }

  private boolean lastWritten(int code) {
    // The mask reads the first byte as unsigned, so codes of 0x80 and above compare equal to their
    // int form.
    return (last()[0] & 0xFF) == code;
  }

  /**
   * standard, ethnicity, smoke as Dart sends them -> the nation the SDK holds and the standard and smoke
   * bytes of the 0x8B frame. A PULMO80A (SP70BEXP) speaks the legacy protocol: its short frame carries no
   * nation and sends GLI and SBPT as 1.
   */
  @Test
  public void setParamMethodMapsStandardEthnicityAndSmoke() throws Exception {
    connect();
    // Each row gives the standard, ethnicity and smoke values as sent, then the nation expected in
    // UserParams, then the standard and smoke bytes expected at the end of the 0x8B frame.
    int[][] cases = {
      {3, 4, 1, 4, 1, 1}, // GLI takes ethnicities 0..4
      {4, 1, 0, 1, 1, 0}, // SBPT takes 0 and 1
      {4, 2, 0, 0, 1, 0}, // an SBPT ethnicity above 1 stays 0
      {2, 3, 2, 0, 3, 0}, // USA reads no ethnicity; only smoke 1 is a smoker
      {1, 0, 1, 0, 2, 1}, // KNUDSON
      {7, 1, 1, 0, 1, 1}, // a standard outside 0..4 keeps ECCS
    };
    for (int[] c : cases) {
      // Age, gender, height and weight stay fixed, so only the mapped bytes change between rows.
      host.call("setParamMethod", "age", 40, "gender", 0, "height", 175, "weight", 70,
          "standard", c[0], "ethnicity", c[1], "smoke", c[2]);
      // The frame is checked after the answer arrives, so the plugin has written it by the time it
      // reports success.
      assertEquals(Map.of("Dic", "set params success", "DataType", "dicOperateResult"),
          host.invoked("setParamMethodOperator"));
      // Height 175 (0xAF) sends its eighth bit as bit 2 of byte 1.
      assertArrayEquals(f(0x8B, 4, 0, 40, 0x2F, 70, c[4], c[5]), last());
      // Reaches plugin.sdk.device.userParams by reflection; renaming any of these fields breaks
      // the test.
      Object device = field(field(host.plugin, "sdk"), "device");
      assertEquals(c[3], ((UserParams) field(device, "userParams")).getNation());
    }
  }

  private static Object field(Object owner, String name) throws ReflectiveOperationException {
    // getDeclaredField only sees fields of that exact class, so the search climbs the superclass
    // chain and rethrows the NoSuchFieldException once no superclass is left.
    for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == null) throw e;
      }
    }
  }

  @Test
  public void getPredictValueAnswersTheMapWithoutADevice() {
    // Works without connect; the values come back as the call's own result, not as an invokeMethod
    // call.
    Map<?, ?> values = (Map<?, ?>) host.call("getPredictValue", "age", 40, "gender", 0, "height", 175,
        "weight", 70, "standard", 0, "ethnicity", 0, "smoke", 0);
    assertEquals(35, values.size());
    assertEquals(4.70, (Double) values.get("FVC"), 0.005);
    assertEquals(9.175, (Double) values.get("PEF"), 0.005);
    assertEquals(0.0, (Double) values.get("MVV"), 0);
  }

  @Test
  public void cancelConnectDisconnectsWithoutRescan() {
    connect();
    disconnectsWithoutRescan("cancelConnect");
  }
}
