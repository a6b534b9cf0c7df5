/*
 * Wraps Collections.singleton for Kotlin-style callers and uses Kotlin's intrinsics to check that
 * the JDK returned a non-null set before handing it back.
 */
package collections;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

class SetsJvm {
    public static final <T> Set<T> setOf(T element) {
        // Collections.singleton gives an immutable set holding exactly this element.
        Set<T> singleton = Collections.singleton(element);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
        return singleton;
    }
}
