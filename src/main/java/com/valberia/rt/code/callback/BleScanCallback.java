/*
 * Callback contract for a Bluetooth LE scan: each result, completion, or an error code.
 */
package com.valberia.rt.code.callback;

import android.bluetooth.le.ScanResult;

public interface BleScanCallback {

    void onScanResult(ScanResult result);

    void onScanComplete();

    void onScanError(int errorCode);
}
