/*
 * One-method listener handed an int signal value on success.
 */
package callback;

public interface SensorCallback {
    void onSuccess(int signal);
}
