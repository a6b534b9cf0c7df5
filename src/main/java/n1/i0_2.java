package n1;

import java.util.Collections;
import java.util.Set;

class i0_2 {
    public static final <T> Set<T> a(T element) {
        // Collections.singleton gives an immutable set holding exactly this element.
        Set<T> singleton = Collections.singleton(element);
        x1.k_2.d(singleton, "singleton(element)");
        return singleton;
    }
}
