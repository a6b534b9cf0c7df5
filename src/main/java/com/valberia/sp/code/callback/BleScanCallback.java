/*
 * ValberiaSdk calls onScanResult for each named result, onScanError when Bluetooth is missing or
 * off, and onScanComplete when a scan stops.
 */
package com.valberia.sp.code.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Receives BLE scan events: each named device found, with its rssi and raw advertisement bytes.
 */
public interface BleScanCallback {

    void onScanError(int errorType);

    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanComplete();
}
