/*
 * Listener that receives four int parameter states in a single call.
 */
package callback;

public interface ParamsCallback {
    void onParams(int stateA, int stateB, int stateC, int stateD);
}
