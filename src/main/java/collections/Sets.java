/*
 * Reduces a read-only set to the smallest form for its size, using Kotlin's one shared EmptySet
 * for zero elements and SetsJvm.setOf for exactly one.
 */
package collections;

import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

class Sets extends SetsJvm {
    public static <T> Set<T> emptySet() {
        return EmptySet.INSTANCE;
    }

    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
        // A null set throws here, with the receiver named as <this>.
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        // Empty input gives emptySet(), one element an immutable singleton, larger sets are returned
        // unchanged.
        return size != 0 ? size != 1 ? (Set<T>) set : SetsJvm.setOf(set.iterator().next()) : emptySet();
    }
}
