package n1;

import java.util.Set;

class j0_2 extends i0_2 {
    public static <T> Set<T> b() {
        return z_2.e;
    }

    public static final <T> Set<T> c(Set<? extends T> set) {
        x1.k_2.e(set, "<this>");
        int size = set.size();
        // Empty input gives h0_2.b(), one element an immutable singleton, larger sets are returned
        // unchanged.
        return size != 0 ? size != 1 ? (Set<T>) set : i0_2.a(set.iterator().next()) : h0_2.b();
    }
}
