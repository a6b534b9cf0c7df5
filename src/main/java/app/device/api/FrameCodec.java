package app.device.api;

/**
 * Held by BaseDevice; nothing calls it.
 */
public interface FrameCodec {
}
