/*
 * One-method listener handed an info text as a String.
 */
package callback;

public interface TextCallback {
    void onInfo(String info);
}
