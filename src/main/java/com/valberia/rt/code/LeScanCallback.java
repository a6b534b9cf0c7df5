/*
 * Receives Android scan events for one ValberiaRTSdk and reaches that SDK's log tag and scan
 * callback through its static accessors. Each kept ScanResult is passed on whole.
 */
package com.valberia.rt.code;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.valberia.rt.code.base.ValberiaRTSdk;

/**
 * Hands named scan results to the SDK's scan callback; failures are only logged.
 */
public class LeScanCallback extends ScanCallback {
    final ValberiaRTSdk sdk;

    public LeScanCallback(ValberiaRTSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Log.e(ValberiaRTSdk.getTag(sdk), "errorCode = " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        // getName() is null for devices that advertise no name, and such results are dropped.
        if (scanResult.getDevice().getName() != null) {
            ValberiaRTSdk.getScanCallback(sdk).onScanResult(scanResult);
        }
    }
}
