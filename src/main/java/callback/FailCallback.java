/*
 * Base failure hook taking one int code; several listener interfaces extend it.
 */
package callback;

public interface FailCallback {
  void onFail(int code);
}
