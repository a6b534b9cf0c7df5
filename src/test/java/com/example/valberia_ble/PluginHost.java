/*
 * Stands in for the Dart side of the plugin under Robolectric. It attaches ValberiaBlePlugin to a
 * messenger whose invokeMethod calls and events are added, in arrival order, to the shared heard
 * list. Tests send calls with call and then pull answers with invoked or event. These two share
 * one read cursor, so answers must be asserted in the order they arrive, and anything skipped over
 * cannot be read again. Every wait moves the main looper forward by the real time that has passed,
 * so posted and delayed work in the plugin runs as it would on the platform thread.
 */
package com.example.valberia_ble;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Plays Dart's part for the plugin tests: method calls in; results, invokeMethod calls and events out. */
final class PluginHost implements BinaryMessenger.Listener {
  static final String EVENTS = "valberia_ble_eventChannel_data";
  /**
   * Returned by call when the plugin answers notImplemented, so that case can't be mistaken for a
   * null success value.
   */
  static final Object NOT_IMPLEMENTED = new Object();

  final BinaryMessenger messenger = new BinaryMessenger(this);
  final ValberiaBlePlugin plugin = new ValberiaBlePlugin();
  /** What Dart heard, in order: invokeMethod calls as MethodCall, events as their value. */
  final List<Object> heard = new ArrayList<>();
  /**
   * Index of the first entry of heard that next has not yet consumed; it only ever moves forward.
   */
  private int read;
  /**
   * Real time up to which the main looper has been run; idle advances the looper by the gap since
   * this moment.
   */
  private long idledAt = System.currentTimeMillis();

  PluginHost() {
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    // Listens on the event channel before any test call, so events from the very first call onward
    // are recorded.
    messenger.listen(EVENTS, null);
  }

  @Override
  public synchronized void onInvoke(String channel, MethodCall call) {
    heard.add(call);
  }

  @Override
  public synchronized void onEvent(String channel, Object event) {
    heard.add(event);
  }

  /** Sends a method call with its arguments as key, value pairs and returns the plugin's result. */
  Object call(String method, Object... keyValues) {
    Map<String, Object> arguments = new HashMap<>();
    // Arguments come as key, value pairs; an odd count throws at keyValues[i + 1], and a key that
    // is not a String fails the cast.
    for (int i = 0; i < keyValues.length; i += 2) arguments.put((String) keyValues[i], keyValues[i + 1]);
    // A one-element array lets the anonymous Result store the answer; the slot stays null if the
    // plugin has not answered by the time idle returns.
    Object[] result = new Object[1];
    messenger.send("valberia_ble", new MethodCall(method, arguments), new MethodChannel.Result() {
      @Override
      public void success(Object value) {
        result[0] = value;
      }

      @Override
      public void notImplemented() {
        result[0] = NOT_IMPLEMENTED;
      }
    });
    idle();
    return result[0];
  }

  /** The arguments of the next invokeMethod call of this name, skipping what came before it. */
  @SuppressWarnings("unchecked")
  Map<String, Object> invoked(String method) {
    // The matcher returns the call's arguments, so a matching call whose arguments are null counts
    // as no match and is skipped.
    return (Map<String, Object>) next(o -> o instanceof MethodCall && ((MethodCall) o).method.equals(method)
        ? ((MethodCall) o).arguments : null, method);
  }

  /** The next event whose "DataType" is this, skipping what came before it. */
  @SuppressWarnings("unchecked")
  Map<String, Object> event(String dataType) {
    return (Map<String, Object>) next(o -> o instanceof Map && dataType.equals(((Map<?, ?>) o).get("DataType"))
        ? o : null, dataType);
  }

  /** Runs the main looper for this long, where the plugin posts its answers. */
  void pause(long millis) {
    long end = System.currentTimeMillis() + millis;
    do {
      idle();
      sleep();
    } while (System.currentTimeMillis() < end);
  }

  /** True when Dart heard nothing more that matches before the time runs out. */
  boolean quiet(String method, long millis) {
    pause(millis);
    synchronized (this) {
      // Scans from read without moving it, so a later invoked can still find what is here; only
      // MethodCalls are checked, never events.
      for (int i = read; i < heard.size(); i++) {
        if (heard.get(i) instanceof MethodCall && ((MethodCall) heard.get(i)).method.equals(method)) return false;
      }
    }
    return true;
  }

  private interface Match {
    Object of(Object heard);
  }

  private Object next(Match match, String what) {
    // Waits at most 10 s of real time, running the looper and checking again every 5 ms.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      idle();
      synchronized (this) {
        for (; read < heard.size(); read++) {
          Object found = match.of(heard.get(read));
          if (found != null) {
            // The return skips the for loop's own increment, so read is moved past the match here.
            read++;
            return found;
          }
        }
      }
      sleep();
    }
    // Lists everything heard, consumed or not; fail throws, so the return below is never reached.
    fail("Dart heard no " + what + "; heard " + heard);
    return null;
  }

  /** Runs the main looper up to now: its clock follows the real one, as the platform thread's does. */
  private void idle() {
    long now = System.currentTimeMillis();
    // Math.max keeps the step from going negative if the wall clock steps back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - idledAt)));
    idledAt = now;
  }

  private static void sleep() {
    try {
      Thread.sleep(5);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
