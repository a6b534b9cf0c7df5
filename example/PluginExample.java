// The example host: plays Flutter's part for ValberiaBlePlugin under Robolectric, with the BLE device
// stand-in set up from a plain-text script. Run: mvn -q test -Dtest=PluginExample -Dscript=example/rt10.txt
//
// Script lines (# starts a comment):
//   name RT10-0001                      the device's advertised name
//   adv 02 01 06 ...                    its advertisement bytes (scan record)
//   on 91 00 => D1 00 ; D2 01 .. | D4 ..  a frame starting with 91 00 is answered; ';' parts one reply's
//                                       notifications, '|' the replies used one per match (the last repeats)
//   send D2 01 ...                      notifications the device sends unasked
//   call startSearch {"deviceName":"RT10"}   a method call with its arguments (JSON object, optional)
//   call startSpMeasure 1               a method call whose arguments are a bare JSON value
//   wait 2000                           a pause, in milliseconds
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import blestub.FakeBleDevice;
import com.example.valberia_ble.ValberiaBlePlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {
  /**
   * Reads the script named by the script system property and attaches the plugin to a messenger
   * that prints whatever comes back. It then runs the script lines in order, with all output going
   * to standard output.
   */
  @Test
  public void run() throws Exception {
    // Without -Dscript the property is null and Paths.get throws, so the run fails before anything
    // is set up.
    List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")));
    // Everything the plugin pushes toward Dart lands here. Method invocations and event-channel
    // events are printed through show, so arrays appear as their values.
    BinaryMessenger messenger = new BinaryMessenger(new BinaryMessenger.Listener() {
      @Override
      public void onInvoke(String channel, MethodCall call) {
        System.out.println("invokeMethod " + call.method + " " + show(call.arguments));
      }

      @Override
      public void onEvent(String channel, Object event) {
        System.out.println("event " + show(event));
      }
    });
    ValberiaBlePlugin plugin = new ValberiaBlePlugin();
    // The binding gets the Robolectric application as its context and this messenger, so the
    // plugin registers its channels on it.
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    // Listening on the data event channel is what makes its events reach onEvent; without it,
    // nothing from that channel is printed.
    messenger.listen("valberia_ble_eventChannel_data", null);

    // name, adv and rules only collect device settings. The device is built from them when the
    // first line of any other kind arrives.
    String name = null;
    byte[] adv = new byte[0];
    FakeBleDevice device = null;
    List<String[]> rules = new ArrayList<>();
    for (String raw : lines) {
      // Everything from the first # onward is dropped, including a # inside a JSON argument.
      String line = raw.replaceAll("#.*", "").trim();
      if (line.isEmpty()) continue;
      String word = line.split("\\s+", 2)[0];
      // rest is the line after its first word. For example, "call startSearch {...}" gives word
      // "call" and rest "startSearch {...}".
      String rest = line.substring(word.length()).trim();
      if (word.equals("name")) {
        name = rest;
      } else if (word.equals("adv")) {
        adv = FakeBleDevice.hex(rest);
      } else if (word.equals("on")) {
        // An on line must contain =>, since device reads both halves: rule[0] is the frame to
        // match, rule[1] the replies.
        rules.add(rest.split("=>", 2));
      } else {
        // The device is built once. name, adv and on lines after the first send, wait or call no
        // longer reach it, and a send needs a name line before it.
        if (device == null && name != null) device = device(name, adv, rules);
        if (word.equals("send")) {
          device.send(FakeBleDevice.hex(rest));
        } else if (word.equals("wait")) {
          pause(Long.parseLong(rest));
        } else if (word.equals("call")) {
          String method = rest.split("\\s+", 2)[0];
          String json = rest.substring(method.length()).trim();
          // A bare value parses too: "1" gives an Integer, an object gives a Map and an array
          // gives a List. A call with no argument text passes null.
          Object arguments = json.isEmpty() ? null : toValue(new JSONTokener(json).nextValue());
          System.out.println("call " + method + " " + (arguments == null ? "" : arguments));
          // Results are printed with the method name, so a reply can be matched to its call even
          // when it arrives after later output.
          messenger.send("valberia_ble", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object value) {
              System.out.println("result " + method + " " + value);
            }

            @Override
            public void notImplemented() {
              System.out.println("result " + method + " notImplemented");
            }
          });
          // pause(0) still idles the looper twice, with a 10 ms sleep between, so answers the
          // plugin posts right away are printed before the next script line.
          pause(0);
        }
      }
    }
    // Closed only if a send, wait or call line built it.
    if (device != null) device.close();
  }

  /**
   * Turns each rule into FakeBleDevice's reply table. For "91 00 => D1 00 ; D2 01 | D4", the match
   * is hex("91 00 "), reply 0 is D1 00 then D2 01, and reply 1 is D4. The address is the same on
   * every run.
   */
  private static FakeBleDevice device(String name, byte[] adv, List<String[]> rules) {
    FakeBleDevice device = new FakeBleDevice(name, "00:11:22:33:44:55", adv);
    for (String[] rule : rules) {
      String[] replies = rule[1].split("\\|");
      byte[][][] notifications = new byte[replies.length][][];
      for (int i = 0; i < replies.length; i++) {
        String[] parts = replies[i].split(";");
        notifications[i] = new byte[parts.length][];
        for (int k = 0; k < parts.length; k++) notifications[i][k] = FakeBleDevice.hex(parts[k]);
      }
      device.on(FakeBleDevice.hex(rule[0]), notifications);
    }
    return device.start();
  }

  /** Runs the main looper, where the plugin posts its answers, for about this long. */
  private static void pause(long millis) throws InterruptedException {
    // The do loop runs at least once, so even 0 ms drains what is already due. Longer waits step
    // the looper every 10 ms.
    long end = System.currentTimeMillis() + millis;
    do {
      idle();
      Thread.sleep(10);
    } while (System.currentTimeMillis() < end);
    idle();
  }

  /**
   * The last time the looper was advanced, shared by every idle call. It starts at class load, so
   * the first idle covers the time since then.
   */
  private static long idledAt = System.currentTimeMillis();

  /** Runs the main looper up to now: its clock follows the real one, so delayed posts run. */
  private static void idle() {
    long now = System.currentTimeMillis();
    // max keeps the step from going negative if the wall clock moves back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - idledAt)));
    idledAt = now;
  }

  /** What Dart reads, with arrays (int[] and the like) written out as their values. */
  private static Object show(Object value) {
    // Lists and maps are rebuilt with their items shown. The map is a HashMap copy, so its key
    // order may differ from the original.
    if (value instanceof List) return ((List<?>) value).stream().map(PluginExample::show).collect(Collectors.toList());
    if (value instanceof Map) {
      Map<Object, Object> map = new HashMap<>();
      ((Map<?, ?>) value).forEach((key, item) -> map.put(key, show(item)));
      return map;
    }
    // deepToString of a one-element wrapper prints primitive arrays. int[]{1, 2} gives "[[1, 2]]",
    // and the substring strips the outer brackets to leave "[1, 2]". Other values pass through
    // unchanged.
    String array = value != null && value.getClass().isArray() ? Arrays.deepToString(new Object[] {value}) : null;
    return array == null ? value : array.substring(1, array.length() - 1);
  }

  /**
   * Converts parsed JSON into plain Java values for the method call. Objects become maps, arrays
   * become lists and JSONObject.NULL becomes null, while numbers, strings and booleans stay as
   * parsed.
   */
  private static Object toValue(Object value) throws Exception {
    if (value instanceof JSONObject) return toMap((JSONObject) value);
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
      return list;
    }
    return value == JSONObject.NULL ? null : value;
  }

  /**
   * Walks the keys through the iterator and converts each value recursively.
   */
  private static Map<String, Object> toMap(JSONObject json) throws Exception {
    Map<String, Object> map = new HashMap<>();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, toValue(json.get(key)));
    }
    return map;
  }
}
