/*
 * Session outcome: onSuccess with an int type, or onFail with a code.
 */
package cms50scallback;

import callback.FailCallback;

public interface SessionCallback extends FailCallback {
    void onSuccess(int type);
}
