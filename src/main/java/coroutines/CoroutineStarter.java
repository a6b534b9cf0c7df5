/*
 * Starts a coroutine from a two-argument block, a receiver and a completion continuation. The
 * block is turned into a continuation, passed through intercepted, and then resumed once with a
 * successful Unit result.
 */
package coroutines;

import core.Result;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import intrinsics.CoroutineIntrinsics;

import kotlin.jvm.internal.Intrinsics;

public final class CoroutineStarter {

    /**
     * 启动协程。
     */

    public static <R,T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        // Both checks run before any coroutine is built, so a null argument fails at once; the
        // block is reported under the name "<this>".
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutine(block, receiver, completion));
        continuation.resume(Result.of(Unit.INSTANCE));
    }
}
