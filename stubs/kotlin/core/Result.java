/*
 * Returns the value unchanged as a successful Result.
 */
package core;

/**
 * Stands for kotlin.Result as compiled code sees it: a successful Result is its value itself
 * (kotlin.Result's constructor-impl, which Java cannot call by name).
 */
public final class Result {
    public static Object of(Object value) {
        return value;
    }
}
