package coroutines;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

public class CoroutinesTest {
    static class El extends ContextElement {
        El(Context.Key<?> key) { super(key); }
    }

    static Continuation<Object> completion(List<Object> got) {
        return new Continuation<Object>() {
            public Context getContext() { return EmptyContext.INSTANCE; }
            public void resume(Object result) { got.add(result); }
        };
    }

    @Test
    public void startCoroutineRunsBlockAndCompletes() {
        List<Object> got = new ArrayList<>();
        CoroutineStarter.startCoroutine((String r, Continuation<? super Object> c) -> r + "!", "go", completion(got));
        assertEquals(List.of("go!"), got);
        // a suspending block completes later through the continuation it was given
        List<Continuation<? super Object>> held = new ArrayList<>();
        CoroutineStarter.startCoroutine((String r, Continuation<? super Object> c) -> { held.add(c); return IntrinsicsKt.getCOROUTINE_SUSPENDED(); }, "x", completion(got));
        assertEquals(1, got.size());
        held.get(0).resume("late");
        assertEquals(List.of("go!", "late"), got);
    }

    @Test
    public void contextsAndKeys() {
        Context.Key<El> k = new Context.Key<El>() {}, other = new Context.Key<El>() {};
        El el = new El(k);
        EmptyContext empty = EmptyContext.INSTANCE;
        assertNull(empty.get(k));
        assertEquals("i", empty.fold("i", (r, e) -> r + e));
        assertSame(el, empty.plus(el));
        assertSame(empty, empty.minusKey(k));
        assertThrows(NullPointerException.class, () -> empty.get(null));

        assertSame(el, el.get(k));
        assertNull(el.get(other));
        assertEquals(List.of(el), el.fold(new ArrayList<Object>(), (r, e) -> { r.add(e); return r; }));
        assertSame(empty, el.minusKey(k));
        assertSame(el, el.minusKey(other));
        El el2 = new El(other);
        Context both = el.plus(el2);
        assertSame(el2, both.get(other));
        assertSame(el, both.minusKey(other));

        AbstractKey<El, El> sub = new AbstractKey<El, El>(k, e -> e instanceof El ? (El) e : null) {};
        AbstractKey<El, El> subSub = new AbstractKey<El, El>(sub, e -> null) {};
        assertTrue(sub.isSubKey(k) && sub.isSubKey(sub) && subSub.isSubKey(k));
        assertFalse(sub.isSubKey(other) || subSub.isSubKey(sub));
        assertSame(el, sub.tryCast(el));
        assertNull(sub.tryCast(new ContextElement(k) {}));
    }
}
