/*
 * Runs one command at a time against a measuring device through a CommunicationManager. Each
 * command method sends a frame from CommandBuilder, records operateType and currentCommand, and
 * starts a five-second Timer. If cancelTimer is not called first, TimeoutTask reports those two
 * values to the listener's onFail and resets state through initData. isReadingData is a busy flag
 * set by getData; while it is true, getData, getDataInformation, deleteData and setUserParams send
 * nothing, though setUserParams still stores its argument.
 */
package com.valberia.sp.code.base;

import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.PredictedValues_B;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.PredictedValues_SP10;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.protocol.CommandBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 操作流程控制，数据解析
 *
 */
public abstract class ValberiaDevice {

    private String tag = "ValberiaDevice";

    protected CommunicationManager communicationManager;
    protected boolean connected = false;
    protected OnOperateListener operateListener = null;
    protected ConcurrentLinkedQueue<Byte> dataQueue = new ConcurrentLinkedQueue<>();
    /**
     * -1 until the first command runs; initData does not reset this or operateType, so after a
     * timeout they still hold the last command's values.
     */
    protected int currentCommand = -1;
    protected int operateType = -1;
    /**
     * Set only by getData and cleared by initData or when a read ends; while it is set, the other
     * commands return without sending.
     */
    protected boolean isReadingData = false;

    protected PredictedValues_B predictedValuesB = null;
    protected ArrayList<FVCData_B> fvcDatasB = null;

    protected PredictedValues_BEXP predictedValues = null;
    protected ArrayList<FVCData_BEXP> fvcDatas = null;
    protected ArrayList<WaveData> waveDatas = null;

    protected PredictedValues_SP10 predictedValuesSp10 = null;
    protected ArrayList<FVCData_SP10> fvcDatasSp10 = null;

    protected ArrayList<PredictedValues_BEXP> predictedValuesList = null;

    protected int totalNumber = 0;
    protected int waveIndex = 0;
    protected float[] waveTimes = null;
    protected float[] waveSpeeds = null;
    protected float[] waveVolumes = null;
    protected String version = null;
    protected String agreementVersion = null;
    /**
     * Null when no timeout is pending; each command gets a new Timer, and with it a new timer
     * thread.
     */
    protected Timer timer;
    protected UserParams userParams = null;

    public ValberiaDevice() {
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public void setUserParams(UserParams userParams) {
        // The params are stored before the busy check, so they are kept even when the set-time
        // command is skipped during a read.
        this.userParams = userParams;
        if (isReadingData) {
            return;
        }
        // If no CommunicationManager is set, sendData does nothing but the timer still starts, so
        // the caller gets onFail about five seconds later instead of an immediate error.
        sendData(CommandBuilder.buildSetTime());
        // command type and step reported to onFail on timeout
        operateType = SdkConstants.OPERATE_SET_PARAMS;
        currentCommand = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
        startTimer();
    }

    public void onDataReceived(byte[] data) {
    }

    /**
     * Silently drops the frame when no transport has been set.
     */
    public void sendData(byte[] data) {
        if (communicationManager != null) {
            communicationManager.write(data);
        }
    }

    /**
     * Clears only the busy flag and the two counters; the timer, operateType and currentCommand
     * are left as they are.
     */
    public void initData() {
        isReadingData = false;
        totalNumber = 0;
        waveIndex = 0;
    }

    public void cancelProcessThread() {

    }

    protected void startTimer() {
        // cancelTimer always leaves timer null, so the check below always passes and each call
        // replaces any pending timeout: only the latest command's 5000 ms (1000 * 5) deadline
        // stays.
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimeoutTask(this), 1000 * 5);
        }
    }

    /**
     * Blocks the calling thread; if it is interrupted, the wait ends early and the exception is
     * only printed, not rethrown.
     */
    protected void delay(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a transport, the callback is never invoked.
     */
    public void connect(ConnectCallback callback) {
        if (communicationManager != null) {
            communicationManager.connect(callback);
        }
    }

    public void disconnect() {
        // The timer is stopped before the link closes, so a pending timeout does not report a
        // failure for a link that is being closed; the connected flag and isReadingData are not
        // changed here.
        cancelTimer();
        cancelProcessThread();
        if (communicationManager != null) {
            communicationManager.close();
        }
    }

    public void getData() {
        if (isReadingData) {
            return;
        }
        // Counters are reset before the busy flag is set, so a new read starts from zero even if
        // an earlier read was abandoned.
        initData();
        isReadingData = true;
        sendData(CommandBuilder.buildReset());
        operateType = SdkConstants.OPERATE_GET_DATA;
        currentCommand = SdkConstants.ERRORCODE_RESET_TIMEOUT;
        startTimer();
    }

    public void getDataInformation() {
        if (isReadingData) {
            return;
        }
        sendData(CommandBuilder.buildQueryStatus());
        operateType = SdkConstants.OPERATE_GET_DATA_INFO;
        currentCommand = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
        startTimer();
    }

    public void deleteData() {
        if (isReadingData) {
            return;
        }
        sendData(CommandBuilder.buildDeleteData());
        operateType = SdkConstants.OPERATE_DELETE_DATA;
        // Unlike the other commands, the step reported on timeout is the literal 2 rather than a
        // named SdkConstants value.
        currentCommand = 2;
        startTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and startTimer
            // builds a new one; calling this with no timer does nothing.
            timer.cancel();
            timer = null;
        }
    }

    public void setOnOperateListener(OnOperateListener listener) {
        // Only the first non-null listener is kept; null and every later listener are ignored, so
        // this method cannot replace a listener.
        if (listener != null && this.operateListener == null) {
            this.operateListener = new WeakReference<>(listener).get();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Nothing in this class sets the flag; isConnected reports whatever was last passed here,
     * false by default.
     */
    public void setConnectStatus(boolean connected) {
        this.connected = connected;
    }
}
