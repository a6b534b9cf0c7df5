/*
 * Two outcomes only: onSuccess carries no data, onFail carries an int code.
 */
package app.device.api;

/**
 * Told how a segment end answered in state 6.
 */
public interface PointStore {
    void onSuccess();
    void onFail(int code);
}
