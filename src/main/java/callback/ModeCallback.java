/*
 * One-method listener handed an int mode when an answer succeeds.
 */
package callback;

public interface ModeCallback {
    void onSuccess(int mode);
}
