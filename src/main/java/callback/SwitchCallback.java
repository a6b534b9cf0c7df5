/*
 * One-method listener handed an int state on success.
 */
package callback;

public interface SwitchCallback {
    void onSuccess(int state);
}
