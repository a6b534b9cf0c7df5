/*
 * Holds one device's operation state and routes each public call to an abstract request that a
 * subclass implements. send hands frames to the communicator. startTimer arms a five-second wait;
 * if it expires, the operation ends, the receiver is reset and onFail is reported. endOperation
 * and release end that wait early. connect, disconnect and send call the communicator without a
 * null check, so setCommunicator must come before any of them.
 */
package com.valberia.rt.code;

import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.TrainParams;
import com.valberia.rt.code.callback.ConnectCallback;
import com.valberia.rt.code.callback.OnOperateListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 设备父类：操作入口、超时与发送
 * <p>
 * Each public operation runs the subclass request whose state and timeout codes match it (see
 * SdkConstants). timeout holds the error code a timer reports through onFail together with state,
 * not a delay.
 */
public abstract class Device {

    /**
     * Must be set through setCommunicator before connect, disconnect or send, all of which
     * dereference it directly.
     */
    protected Communicator communicator;
    /**
     * May stay null; the timer task checks it before reporting a failure.
     */
    protected OnOperateListener listener = null;
    /**
     * Set by the communicator once notifications are on, cleared when the link drops.
     */
    public boolean ready = false;
    /**
     * -1 until set; passed first to onFail when a wait expires, with timeout second.
     */
    protected int state = -1;
    protected int timeout = -1;
    protected boolean busy = false;
    // A reply is awaited while the timer runs.
    protected boolean waiting = false;
    /**
     * A thread-safe queue, because GATT callbacks and the Timer both run on threads other than the
     * caller's.
     */
    protected ConcurrentLinkedQueue<Byte> byteQueue = new ConcurrentLinkedQueue<>();
    protected ArrayList<CaseData> caseData = null;
    protected int caseCount = 0;
    protected int targetValue = 0;
    protected int waveCount = 0;
    /**
     * A new Timer for each wait; null whenever no wait is pending.
     */
    protected Timer timer;

    public abstract void requestFirmwareVersion();

    public abstract void requestSetTime();

    public abstract void requestData(int storageNumber);

    public abstract void requestDeleteData();

    public abstract void requestImpedanceLevel();

    public abstract void requestSetTrainParams(TrainParams params);

    public abstract void requestStartTrain(int code);

    /**
     * Called on the Timer's thread when a wait expires, after endOperation has already cleared
     * busy and waiting.
     */
    public abstract void resetReceiver();

    /**
     * Receives each notified value exactly as the communicator got it, on the GATT callback
     * thread.
     */
    public abstract void onReceiveBytes(byte[] buffer);

    public void setOnOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    public void connect(ConnectCallback callback) {
        communicator.connect(callback);
    }

    public void disconnect() {
        // The communicator releases the device when the link is down.
        communicator.close();
    }

    public boolean isConnected() {
        return ready;
    }

    public void getFirmwareVersion() {
        requestFirmwareVersion();
    }

    public void setTime() {
        requestSetTime();
    }

    public void getData(int storageNumber) {
        requestData(storageNumber);
    }

    public void deleteData() {
        requestDeleteData();
    }

    public void getImpedanceLevel() {
        requestImpedanceLevel();
    }

    public void setTrainParams(TrainParams trainParams) {
        requestSetTrainParams(trainParams);
    }

    public void startTrain(int code) {
        requestStartTrain(code);
    }

    public void send(byte[] data) {
        communicator.write(data);
    }

    /**
     * 5 s after the request without a reply, onFail gets the current state and timeout codes.
     */
    public void startTimer() {
        // Cancels any earlier wait first, so at most one timer per device can fire.
        stopTimer();
        waiting = true;
        // A cancelled Timer cannot be scheduled again, so each wait gets a new one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. endOperation cancels this timer from inside its
                // own task, which stops later runs but lets the current one finish.
                endOperation();
                resetReceiver();
                if (listener != null) {
                    listener.onFail(state, timeout);
                }
            }
        }, 1000 * 5);
    }

    public void stopTimer() {
        // waiting is cleared even when no timer exists, so calling this with nothing pending
        // changes nothing else.
        waiting = false;
        if (timer != null) {
            timer.cancel();
            // Clearing the field tells later calls that no wait is pending.
            timer = null;
        }
    }

    /**
     * The reply that ends an operation also ends its timer.
     */
    public void endOperation() {
        busy = false;
        stopTimer();
    }

    public void delay(int milliseconds) {
        try {
            // Blocks the calling thread. An interrupt ends the sleep early and is only printed;
            // Thread.sleep has already cleared the thread's interrupt flag by then.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Called by the communicator when the link closes. Because it also stops any pending wait,
        // a disconnect is not followed by an onFail.
        ready = false;
        endOperation();
    }
}
