/*
 * Besides frames and the end notice, implementers get failure codes through FailCallback's onFail.
 */
package app.device.api;

import callback.FailCallback;

/**
 * Live listener of state 7: SpO2 frames and the end of live mode.
 */
public interface FrameBuilder extends FailCallback {
    void onSpo2Frame(int spo2, int heartRate, int pi, int status, int a, int b);
    void onEnd();
}
