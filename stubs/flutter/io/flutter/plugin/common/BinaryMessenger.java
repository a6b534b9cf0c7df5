// Stand-in for Flutter's engine (io.flutter.plugin.common): the messenger between the host (Dart's side)
// and the plugin. The host hands a MethodCall to the registered handler, listens on an event channel and
// sees each invokeMethod. Every value that crosses is checked as Flutter's standard codec checks it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
  /** What the host hears from the plugin: invokeMethod calls and events. */
  public interface Listener {
    void onInvoke(String channel, MethodCall call);

    void onEvent(String channel, Object event);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
  private final Listener listener;

  public BinaryMessenger(Listener listener) {
    this.listener = listener;
  }

  /** Host side: sends a method call to the channel's handler; false when none is registered. */
  public boolean send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) return false;
    // Unlike Flutter, an exception from the handler reaches this caller rather than becoming an
    // error reply, and a second reply is not refused.
    handler.onMethodCall(new MethodCall(call.method, check(call.arguments)), new MethodChannel.Result() {
      @Override
      public void success(Object value) {
        result.success(check(value));
      }

      @Override
      public void notImplemented() {
        result.notImplemented();
      }
    });
    return true;
  }

  /** Host side: starts listening on an event channel; false when no stream handler is set. */
  public boolean listen(String channel, Object arguments) {
    EventChannel.StreamHandler stream = streams.get(channel);
    if (stream == null) return false;
    // No method here ever calls the stream's onCancel.
    stream.onListen(arguments, event -> listener.onEvent(channel, check(event)));
    return true;
  }

  void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
  }

  void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    if (handler == null) streams.remove(channel); else streams.put(channel, handler);
  }

  void invoke(String channel, MethodCall call) {
    listener.onInvoke(channel, new MethodCall(call.method, check(call.arguments)));
  }

  /**
   * Refuses what Flutter's StandardMessageCodec cannot write, as the codec does, and returns what the other
   * side reads: a copy made at the call, as the codec's encoding is.
   */
  static Object check(Object value) {
    // Short and Byte go as Integer, Float as Double, as the codec writes them.
    if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
        || value instanceof Double || value instanceof String) {
      return value;
    }
    if (value instanceof Short || value instanceof Byte) return ((Number) value).intValue();
    if (value instanceof Float) return ((Float) value).doubleValue();
    if (value instanceof byte[]) return ((byte[]) value).clone();
    if (value instanceof int[]) return ((int[]) value).clone();
    if (value instanceof long[]) return ((long[]) value).clone();
    if (value instanceof double[]) return ((double[]) value).clone();
    if (value instanceof List) {
      List<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) list.add(check(item));
      return list;
    }
    if (value instanceof Map) {
      Map<Object, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(check(entry.getKey()), check(entry.getValue()));
      return map;
    }
    // BigInteger, which StandardMessageCodec writes, is refused here.
    throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
  }
}
