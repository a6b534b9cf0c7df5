package n1;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Stands for the JVM part of kotlin.collections.ArraysKt: b is asList.
 */
public final class i_2 {
    public static List b(Object[] array) {
        return ArraysKt.asList(array);
    }
}
