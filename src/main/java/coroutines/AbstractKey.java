package coroutines;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Key for a context element that can also be matched through its base key.
 */
public abstract class AbstractKey<B extends Context.Element, E extends B> implements Context.Key<E> {

    private final Context.Key<?> topKey;
    private final Function1<Context.Element, E> cast;

    public AbstractKey(Context.Key<B> baseKey, Function1<? super Context.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast,  "safeCast");
        this.cast = (Function1<Context.Element, E>) safeCast;
        // Flattens chains of keys: when baseKey is itself an AbstractKey, its top key is stored
        // instead, so every level compares against the same root.
        this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey<B,?>)baseKey).topKey : baseKey;
    }

    /**
     * Checks whether the given key is this key or its top base key.
     */
    public final boolean isSubKey(Context.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Identity comparison, so distinct key objects never match even if they are equal.
        return key == this || this.topKey == key;
    }

    public final E tryCast(Context.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return cast.invoke(element);
    }
}
