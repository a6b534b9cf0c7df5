/*
 * Abstract base for a context element whose key is fixed when it is constructed and returned by
 * getKey. Lookup, combining, folding and key removal are all handed to
 * Context.Element.DefaultImpls with this element as the receiver, so subclasses get those
 * behaviours without overriding them.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for a context element with a fixed key.
 */
public abstract class ContextElement implements Context.Element {
    /**
     * The key is final and checked for null in the constructor, so getKey never returns null for a
     * constructed element.
     */
    private final Context.Key<?> key;

    public ContextElement(Context.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <E extends Context.Element> E get(Context.Key<E> key) {
        // Passes this element as the receiver, leaving the key comparison to the shared default
        // rather than doing it here.
        return Context.Element.DefaultImpls.get(this, key);
    }

    @Override
    public Context.Key<?> getKey() {
        return this.key;
    }

    @Override
    public Context plus(Context context) {
        return Context.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Context.Element, ? extends R> operation) {
        return Context.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public Context minusKey(Context.Key<?> key) {
        return Context.Element.DefaultImpls.minusKey(this, key);
    }
}
