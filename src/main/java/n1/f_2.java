package n1;

import java.util.List;

/**
 * Static pass-throughs: b forwards to i_2, every other method to the same-named method of j_2.
 */
public final class f_2 extends j_2 {
    public static List b(Object[] array) {
        return i_2.b(array);
    }

    public static List g(Object[] array, int size) {
        return j_2.g(array, size);
    }

    public static List h(Object[] array) {
        return j_2.h(array);
    }

    public static Object j(Object[] array) {
        return j_2.j(array);
    }

    public static char m(char[] chars) {
        return j_2.m(chars);
    }

    public static Object n(Object[] array) {
        return j_2.n(array);
    }

    public static List p(Object[] array) {
        return j_2.p(array);
    }
}
