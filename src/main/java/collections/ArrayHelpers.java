/*
 * Lets Java code call Kotlin's array extension functions as ordinary static methods; each method
 * passes its arguments straight to ArraysKt and returns its result unchanged, adding no checks of
 * its own.
 */
package collections;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Static pass-throughs to the same-named methods of kotlin.collections.ArraysKt.
 */
public final class ArrayHelpers {
    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static List take(Object[] array, int size) {
        return ArraysKt.take(array, size);
    }

    public static List filterNotNull(Object[] array) {
        return ArraysKt.filterNotNull(array);
    }

    public static Object firstOrNull(Object[] array) {
        return ArraysKt.firstOrNull(array);
    }

    /**
     * Kotlin's single throws when the array is empty or when it holds more than one char.
     */
    public static char single(char[] chars) {
        return ArraysKt.single(chars);
    }

    public static Object lastOrNull(Object[] array) {
        return ArraysKt.lastOrNull(array);
    }

    public static List toList(Object[] array) {
        return ArraysKt.toList(array);
    }
}
