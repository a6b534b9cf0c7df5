/*
 * One-method listener handed a serial as a String value.
 */
package callback;

public interface StringCallback {
    void onSerial(String serial);
}
