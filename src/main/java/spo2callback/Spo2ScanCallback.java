/*
 * Listener for Spo2Sdk.startScan; errors 0 and 1 come from its adapter checks, and other codes
 * come from the LE scanner.
 */
package spo2callback;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each named device the LE scan finds, a scan error code, and the end of the scan.
 */
public interface Spo2ScanCallback {

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onSearchError(int error);
    void onSearchComplete();
}
