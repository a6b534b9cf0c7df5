/*
 * Context holding no elements, shared as one instance: get finds nothing, fold returns the initial
 * value, minusKey returns itself, and plus returns the other context.
 */
package coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * An empty coroutine context.
 */
public final class EmptyContext implements Serializable, Context {
    /**
     * The private constructor makes INSTANCE the only instance this class creates.
     */
    public static final EmptyContext INSTANCE=new EmptyContext();
    private EmptyContext() {}

    public <E extends Context.Element> E get(Context.Key<E> key){
        Intrinsics.checkNotNullParameter(key, "key");
        // Any non-null key gives null, since there are no elements to match.
        return null;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Context.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter( operation, "operation");
        // The operation is checked but never called, so fold(0, op) returns 0.
        return initial;
    }

    public Context minusKey(Context.Key<?> key){
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    public Context plus(Context context){
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding a context to the empty one returns that same context, with no new object.
        return context;
    }

    @Override
    public int hashCode(){return 0;}

    @Override
    public String toString(){return "EmptyCoroutineContext";}
}
