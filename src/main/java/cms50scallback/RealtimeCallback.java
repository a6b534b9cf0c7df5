/*
 * Realtime listener for wave samples, SpO2 readings and an end notice, with failures through
 * onFail.
 */
package cms50scallback;

import callback.FailCallback;

public interface RealtimeCallback extends FailCallback {
    void onRealtimeWaveData(int signalIntensity, int extra, int pulseWave, int barGraph, int fingerState);

    void onSpo2Data(int status, int spo2, int pr, int pi);

    void onRealtimeEnd();
}
