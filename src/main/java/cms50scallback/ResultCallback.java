/*
 * Hands back the Spo2Result that was read, or a failure code through onFail.
 */
package cms50scallback;

import callback.FailCallback;
import cms50sbean.Spo2Result;

public interface ResultCallback extends FailCallback {
    void onSuccess(Spo2Result result);
}
