/*
 * Adds nothing to FailCallback; implementers only handle onFail with a code.
 */
package callback;

public interface StatusCallback extends FailCallback {
}
