/*
 * Listener that Spo2Sdk.startRealtime passes on to DeviceSession.startRealtime; onSpo2Data takes
 * six values, two more than the four Spo2Data holds.
 */
package spo2callback;

import callback.FailCallback;

/**
 * Receives live wave and SpO2 values, the end of live mode, or onFail when the values stop.
 */
public interface Spo2RealtimeCallback extends FailCallback {

    void onRealtimeWaveData(int signalIntensity, int gainAmpCount, int pulseWave, int pulseQuality, int fingerState);
    void onSpo2Data(int distortionWave, int spo2, int pr, int pi, int distortionWaveDegree, int rr);
    void onRealtimeEnd();
}
