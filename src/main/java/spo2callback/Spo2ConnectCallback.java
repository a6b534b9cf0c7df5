/*
 * Single-method listener that GattLink calls with 3 after setup and 4 on disconnect.
 */
package spo2callback;

/**
 * Reports the connection state: 3 when the link is ready, 4 when it is closed or lost.
 */
public interface Spo2ConnectCallback {

    void onConnectStatus(int status);
}
