/*
 * Runs coroutine blocks directly inside resume.
 */
package intrinsics;

import coroutines.Context;
import coroutines.Continuation;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import core.Result;

/**
 * Stands for kotlin.coroutines.intrinsics' createCoroutineUnintercepted and intercepted, on the
 * coroutines.Continuation type.
 */
public final class CoroutineIntrinsics {
    /**
     * The returned continuation runs block with receiver and completion when resumed; unless the block
     * suspends, its result goes on to completion.
     */
    public static <R, T> Continuation<Unit> createCoroutine(
            final Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, final R receiver, final Continuation<? super T> completion) {
        return new Continuation<Unit>() {
            @Override
            public Context getContext() {
                return completion.getContext();
            }

            @Override
            public void resume(Object result) {
                // Unlike Kotlin, resume ignores its argument, and a throw from block escapes
                // rather than failing completion.
                Object outcome = block.invoke(receiver, completion);
                if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    completion.resume(Result.of(outcome));
                }
            }
        };
    }

    /**
     * A Context here holds no continuation interceptor, so the continuation is returned as it is.
     */
    public static <T> Continuation<T> intercepted(Continuation<T> continuation) {
        return continuation;
    }
}
