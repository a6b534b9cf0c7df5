/*
 * Base class for one oximeter's command set. Outgoing bytes and session events go through a
 * ControlHandle that the owner sets before starting anything. Subclasses share the timeout timer
 * and the last command code.
 */
package device;

import java.util.Timer;

import cms50scallback.RealtimeCallback;
import cms50scallback.ResultCallback;
import cms50scallback.SessionCallback;

/**
 * Commands of one oximeter: subclasses parse the replies; commands go out through the control
 * handle, which is also told when a session stops or a command is acknowledged.
 */
public abstract class DeviceCommands {
    /**
     * Null when no timeout is pending. Subclasses create the timer and schedule on it.
     */
    protected Timer timeoutTimer;
    /**
     * The code a timeout reports: the last command sent.
     */
    protected int commandCode = -1;
    protected ControlHandle controlHandle;

    public interface ControlHandle {
        void sendBytes(byte[] bs);

        void onSessionStopped();

        void onAcknowledged();
    }

    public void setControlHandle(ControlHandle handle) {
        controlHandle = handle;
    }

    /**
     * With no handle set, the bytes are dropped silently and nothing reports it.
     */
    protected void sendCommand(byte[] bs) {
        if (controlHandle != null) {
            controlHandle.sendBytes(bs);
        }
    }

    protected void cancelTimeout() {
        if (timeoutTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared. A second call then
            // does nothing, and a later timeout needs a new Timer.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public abstract void stopReader();

    public abstract void startSpo2Session(ResultCallback callback);

    public abstract void startStoredSession(SessionCallback callback);

    public abstract void stopSession();

    public abstract void onBytesReceived(byte[] bs);

    public abstract void startRealtime(RealtimeCallback callback);

    public abstract void stopRealtime();
}
