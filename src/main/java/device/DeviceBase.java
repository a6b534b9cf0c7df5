/*
 * Base for a device protocol, holding the channel it writes through, the measurement listener, a
 * byte queue for incoming data, running totals and a one-shot failure timer. write and connect
 * pass straight to the channel and do nothing until setCallback has attached one. Subclasses
 * supply configuration, parsing, time setting, session start and command sending, and arm the
 * timer through startTimeout. close empties the buffer, stops the timer and notifies the channel.
 */
package device;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import callback.ConnectCallback2;
import callback.MeasureCallback;

public abstract class DeviceBase {
    protected DeviceCallback callback;
    /**
     * errorCode and failType start at -1 and are the values passed to onFail when the timeout
     * fires.
     */
    protected int errorCode = -1;
    protected int failType = -1;
    /**
     * Changed only through setConnected; isConnected gates the scanner's send, setParams and
     * synchronizeTime.
     */
    protected boolean connected = false;
    protected MeasureCallback listener;
    protected Timer timer;
    protected String tag = "ValberiaDevice";
    /**
     * A concurrent queue, so bytes can be added and removed from different threads without extra
     * locking.
     */
    protected ConcurrentLinkedQueue<Byte> buffer = new ConcurrentLinkedQueue<>();
    protected int fvcTotal = 0;
    protected int svcTotal = 0;
    protected int mvvTotal = 0;
    protected int mvTotal = 0;
    protected int recordsRead = 0;
    protected int historyCategory = 0;
    protected int recordCategory = 0;

    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public abstract void configure(int waitTime, int modelType, int deviceId);

    public void write(byte[] data) {
        if (this.callback != null) {
            this.callback.write(data);
        }
    }

    public void connect(ConnectCallback2 connectListener) {
        if (this.callback != null) {
            this.callback.connect(connectListener);
        }
    }

    public abstract void parseData(byte[] data);

    public abstract void setTime();

    public abstract void startSession();

    public void clearBuffer() {
        if (this.buffer != null) {
            this.buffer.clear();
        }
        // Only the SVC, MVV and MV totals are reset; fvcTotal, recordsRead, historyCategory and
        // recordCategory keep their values.
        this.svcTotal = 0;
        this.mvvTotal = 0;
        this.mvTotal = 0;
    }

    public void close() {
        clearBuffer();
        cancelTimer();
        if (this.callback != null) {
            this.callback.onClosed();
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public abstract void sendCommand(int type);

    // Reports a failure to the listener if nothing cancels the timer within 5 seconds.
    protected void startTimeout() {
        // Any pending timeout is dropped first, so each call restarts the full 5-second window.
        cancelTimer();
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The fired timer is released; with no listener the timeout does nothing
                    // else, not even restart the session.
                    DeviceBase.this.cancelTimer();
                    if (DeviceBase.this.listener != null) {
                        // The session is restarted and partial data discarded before the listener
                        // hears of the failure.
                        DeviceBase.this.startSession();
                        DeviceBase.this.clearBuffer();
                        DeviceBase.this.listener.onFail(DeviceBase.this.failType, DeviceBase.this.errorCode);
                    }
                }
            }, 5000);
        }
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setListener(MeasureCallback listener) {
        this.listener = listener;
    }
}
