/*
 * Holds one ValberiaRTSdk and calls its stopLeScan once when run; the delay given when it is
 * scheduled on a Timer sets when the scan stops.
 */
package com.valberia.rt.code;

import com.valberia.rt.code.base.ValberiaRTSdk;

import java.util.TimerTask;

/**
 * Ends a timed scan on the Timer's thread.
 */
public class ScanTimeoutTask extends TimerTask {
    final ValberiaRTSdk sdk;

    public ScanTimeoutTask(ValberiaRTSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.stopLeScan();
    }
}
