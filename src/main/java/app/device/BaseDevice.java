/*
 * Holds the shared session state of a device that sends stored and realtime measurement data, and
 * leaves byte handling and reader or realtime control to subclasses. A measurement starts in
 * startMeasurement, which resets counters, marks the session running, arms a five-second connect
 * timeout and sends the start command through the DeviceLink given to setLink. Three one-shot
 * timers cover connect, response and fetch. When one fires it stops the reader, reports its own
 * fail code to the callback and resets state, and its cancel method stops it early. Results reach
 * the listener through the notify helpers, which do nothing while no listener is set.
 */
package app.device;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.device.api.CommandRequest;
import app.device.api.CommandSender;
import app.device.api.DataReader;
import app.device.api.Decoder;
import app.device.api.EcgStore;
import app.device.api.Encoder;
import callback.FailCallback;
import spo2callback.Spo2RealtimeCallback;
import app.device.api.FrameBuilder;
import app.device.api.FrameCodec;
import app.device.api.PacketHandler;
import app.device.api.PieceReader;
import app.device.api.PointStore;
import spo2callback.Spo2CommunicateCallback;
import app.device.api.SessionState;
import app.device.api.StateMachine;
import app.device.control.StoredDataControl;
import app.device.model.DataType;
import app.device.model.DataTypeCodes;
import spo2bean.DayStepData;
import app.device.model.DayStepsResult;
import spo2bean.EcgData;
import spo2bean.PieceData;
import spo2bean.PointSpO2Data;
import spo2bean.FiveMinStepData;

public abstract class BaseDevice {

    /**
     * The transport for outgoing commands and bytes. While it is null, sendBytes, sendCommand and
     * the link stop in stopAll do nothing.
     */
    protected DeviceLink link;

    /**
     * Receives results and, through startMeasurement, connect failures. Every notify helper checks
     * it for null, and the connect timeout clears it.
     */
    protected Spo2CommunicateCallback resultListener;

    /**
     * Changed only through setReady; resetState leaves it alone.
     */
    protected boolean ready = false;
    /**
     * While running or pending is set, startMeasurement returns early. resetState clears both.
     */
    protected boolean running = false;
    protected boolean pending = false;
    protected boolean stopped = false;

    /**
     * startMeasurement sets it to 3, and resetState leaves it as it is.
     */
    protected int stateCode = -1;
    /**
     * The connect timeout reports this code. It starts at -1, and startMeasurement sets it before
     * arming the timer, so a timeout after a start reports the value set there.
     */
    protected int connectFailCode = -1;
    /**
     * The response timeout reports pairFailCode and the fetch timeout reports fetchFailCode.
     */
    protected int pairFailCode = 10158336;
    protected int fetchFailCode = 10158337;
    protected int sequenceNumber = 1;

    /**
     * Each timer is created when armed and set to null when cancelled. A non-null field therefore
     * means a timeout is armed or has already fired, because run does not clear it.
     */
    protected Timer connectTimer;
    protected Timer responseTimer;
    protected Timer fetchTimer;
    protected Timer watchdogTimer;

    protected Decoder decoder;
    protected Encoder encoder;
    protected StateMachine stateMachine;
    protected FrameCodec codec;
    protected SessionState sessionState;
    protected Spo2RealtimeCallback realtimeCallback;
    protected FrameBuilder frameBuilder;
    protected Timer idleTimer;
    protected CommandSender commandSender;

    protected EcgStore ecgStore;
    protected PointStore pointStore;

    protected PieceReader pieceReader;
    protected DataReader dataReader;
    protected PacketHandler packetHandler;

    protected int frameCount = 0;
    protected int pointCount = 0;
    protected int dayStepsCount = 0;
    protected int fiveMinCount = 0;
    protected int ecgRecordCount = 0;
    protected int stepSize = 1;
    /**
     * resetState restores stepSize to 1 and expectedSeq to 10, and sets the counters beside them
     * back to 0.
     */
    protected int expectedSeq = 10;

    protected int pieceIndex = 0;
    protected int pieceOffset = 0;
    protected int segmentIndex = 0;
    protected int segmentLength = 0;

    protected int checksumErrors = 0;
    /**
     * resetState sets all four multipliers back to 1.
     */
    protected int multiplierA = 1;
    protected int multiplierB = 1;
    protected int multiplierC = 1;
    protected int multiplierD = 1;

    /**
     * A thread-safe queue. resetState empties it, so bytes queued before a reset are dropped.
     */
    protected ConcurrentLinkedQueue<Byte> byteQueue = new ConcurrentLinkedQueue<>();

    /**
     * resetState does not clear these sample buffers, so they keep whatever a subclass stored in
     * them.
     */
    protected int[] ecgBuffer = null;
    protected int[] ppgBuffer = null;
    protected int[] spo2Buffer = null;
    protected int[] heartRateBuffer = null;
    protected int[] accelBuffer = null;
    protected int[] gyroBuffer = null;
    protected int[] tempBuffer = null;
    protected int[] stepBuffer = null;
    protected int[] sleepBuffer = null;
    protected int[] spo2Samples = null;
    protected int[] pulseSamples = null;
    protected int[] pressureBuffer = null;
    protected int[] hrBuffer = null;
    protected int[] batteryBuffer = null;

    protected int ecgCount = 0;
    protected int ppgCount = 0;
    protected int frameIndex = 0;
    protected int hrCount = 0;

    protected String pieceTime = "";
    protected String firmwareVersion = "";
    protected int resetCount = 0;

    // ---- Result data state ----
    protected DayStepsResult dayStepsResult = null;
    /**
     * resetState does not clear the result lists either; in this group only dataComplete is reset.
     */
    protected ArrayList<DayStepData> dayStepsList = null;
    protected ArrayList<PointSpO2Data> pointSpO2List = null;
    protected ArrayList<FiveMinStepData> fiveMinSteps = null;
    protected FiveMinStepData currentRecord = null;
    protected int dataTypeCode = 0;
    protected boolean dataComplete = false;

    // ---- ECG data buffers ----
    protected short[] waveBuffer = null;
    protected EcgData ecgResult = null;

    public boolean isReady() { return ready; }

    public abstract void handleBytes(byte[] bytes);

    public abstract void stopRealtime();
    public abstract void stopReader();
    public abstract void startRealtime(Spo2RealtimeCallback callback);
    protected void notifyDayStepsResult(ArrayList<DayStepData> steps) { if (resultListener != null) resultListener.onDayStepsDataResult(steps); }

    /**
     * An interrupt ends the sleep early and is set again on the thread, so its owner can still see
     * it.
     */
    protected void sleepMillis(int ms) { try { Thread.sleep(ms); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); } }
    public void setLink(DeviceLink link) { this.link = link; }

    protected void notifyEachEcgResult(EcgData r) { if (resultListener != null) resultListener.onEachEcgDataResult(r); }
    protected void notifyEachPieceResult(PieceData pd) { if (resultListener != null) resultListener.onEachPieceDataResult(pd); }
    /**
     * A null type is ignored, and a constant that is not listed keeps the previous code.
     */
    public void setDataType(DataType dt) {
        if (dt == null) return;
        switch (dt) {
            case CODEDATA: dataTypeCode = DataTypeCodes.CODE; break;
            case ORIGINALDATA: dataTypeCode = DataTypeCodes.ORIGINAL; break;
            case DIFFERENCEDATA: dataTypeCode = DataTypeCodes.DIFFERENCE; break;
            case CONTINUEDATA: dataTypeCode = DataTypeCodes.CONTINUE; break;
            case POINTDATA: dataTypeCode = DataTypeCodes.POINT; break;
        }
    }

    /**
     * The listener is stored even when the call then returns early because a session is running or
     * pending. For example, a second call during a session swaps the listener but sends no
     * command.
     */
    public void startMeasurement(Spo2CommunicateCallback listener) {
        if (listener != null) {
            resultListener = new WeakReference<>(listener).get();
        }
        if (running) return;
        if (pending) return;
        resetState();
        running = true;
        stateCode = 3;
        connectFailCode = 8454401;
        // The listener is passed as the FailCallback, so it also hears about a connect failure.
        // The timer is armed before the start command goes out.
        startConnectTimeout(resultListener);
        sendBytes(StoredDataControl.startCommand());
    }
    protected void startFetchTimeout(FailCallback cb) {
        // Cancelling first sets fetchTimer to null, so the null check always passes. Arming again
        // restarts the five-second window instead of adding a second timer.
        cancelFetchTimeout();
        if (fetchTimer == null) {
            fetchTimer = new Timer();
            fetchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so stopReader, the callback and
                    // resetState run off the caller's thread. A null callback makes the timeout do
                    // nothing.
                    if (cb != null) {
                        stopReader();
                        cb.onFail(fetchFailCode);
                        // The reset runs after the callback, so the callback still sees the
                        // counters as they were when the timeout fired.
                        resetState();
                    }
                }
            }, 5000L);
        }
    }
    public void sendCommand(CommandRequest cmd) {
        if (link != null) link.sendCommand(cmd);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
    
    public void cancelFetchTimeout() {
        if (fetchTimer != null) { fetchTimer.cancel(); fetchTimer = null; }
    }
    protected void notifyFiveMinStepsResult(ArrayList<FiveMinStepData> s) { if (resultListener != null) resultListener.onFiveMinStepsDataResult(s); }

    // ── Timeouts ──

    protected void startResponseTimeout(FailCallback cb) {
        // This follows the same one-shot pattern as the fetch timeout but reports pairFailCode.
        cancelResponseTimeout();
        if (responseTimer == null) {
            responseTimer = new Timer();
            responseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (cb != null) {
                        stopReader();
                        cb.onFail(pairFailCode);
                        resetState();
                    }
                }
            }, 5000L);
        }
    }

    public void sendBytes(byte[] data) {
        if (link != null) link.sendBytes(data);
    }

    public void cancelResponseTimeout() {
        if (responseTimer != null) { responseTimer.cancel(); responseTimer = null; }
    }
    protected void notifyPointSpO2Result(ArrayList<PointSpO2Data> l) { if (resultListener != null) resultListener.onPointSpO2DataResult(l); }

    protected void startConnectTimeout(FailCallback cb) {
        // Unlike the other two timeouts, this one also drops the listener, the readers and the
        // stores when it fires. Later notify calls stay silent until startMeasurement is given a
        // new listener.
        cancelConnectTimeout();
        if (connectTimer == null) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (cb != null) {
                        stopReader();
                        cb.onFail(connectFailCode);
                        resetState();
                        resultListener = null;
                        pieceReader = null;
                        dataReader = null;
                        pointStore = null;
                        ecgStore = null;
                    }
                }
            }, 5000L);
        }
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void onIdle() {
    }

    public void cancelConnectTimeout() {
        if (connectTimer != null) { connectTimer.cancel(); connectTimer = null; }
    }
    protected void notifyDataEnd() { if (resultListener != null) resultListener.onDataResultEnd(); }

    /**
     * Returns per-session counters, sequence state, strings and flags to their starting values.
     * ready, stateCode, the fail codes, sequenceNumber, frameCount, dataTypeCode, the listener,
     * the buffers and the result lists keep their values.
     */
    public void resetState() {
        running = false;
        pending = false;
        stepSize = 1;
        pointCount = 0;
        dayStepsCount = 0;
        fiveMinCount = 0;
        ecgRecordCount = 0;
        expectedSeq = 10;
        pieceIndex = 0;
        pieceOffset = 0;
        segmentIndex = 0;
        segmentLength = 0;
        checksumErrors = 0;
        multiplierA = 1;
        multiplierB = 1;
        multiplierC = 1;
        multiplierD = 1;
        stopped = false;
        if (byteQueue != null) byteQueue.clear();
        ecgCount = 0;
        ppgCount = 0;
        frameIndex = 0;
        hrCount = 0;
        pieceTime = "";
        firmwareVersion = "";
        resetCount = 0;
        dataComplete = false;
    }
    protected void notifyDataEmpty() { if (resultListener != null) resultListener.onDataResultEmpty(); }

    /** Stop all activity. Cancels timeouts and stops the device link. */
    public void stopAll() {
        // Timers are cancelled before the link stops, so no pending timeout calls stopReader or
        // resetState afterwards; session state itself is not reset.
        cancelConnectTimeout();
        cancelResponseTimeout();
        cancelFetchTimeout();
        if (link != null) link.stopDevice();
    }

}
