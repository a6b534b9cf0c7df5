package n1;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Stands for kotlin.collections.ArraysKt: g is take, h filterNotNull, j firstOrNull, m single (of a
 * char array), n lastOrNull, p toList; f_2.b is i_2's asList.
 */
public class j_2 {
    public static List g(Object[] array, int size) {
        return ArraysKt.take(array, size);
    }

    public static List h(Object[] array) {
        return ArraysKt.filterNotNull(array);
    }

    public static Object j(Object[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static char m(char[] chars) {
        return ArraysKt.single(chars);
    }

    public static Object n(Object[] array) {
        return ArraysKt.lastOrNull(array);
    }

    public static List p(Object[] array) {
        return ArraysKt.toList(array);
    }
}
