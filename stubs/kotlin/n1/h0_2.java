package n1;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Stands for kotlin.collections.SetsKt: b is emptySet().
 */
public final class h0_2 {
    public static <T> Set<T> b() {
        return SetsKt.emptySet();
    }
}
