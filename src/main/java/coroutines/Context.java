/*
 * An immutable keyed set of elements, where a single element is itself a context. DefaultImpls
 * gives a lone element its behaviour and defines merging: plus folds each element of the added
 * context into the receiver, first removing any element with the same key, so the newest element
 * for a key wins. Merged results are Combined nodes that chain to the left with one element on the
 * right. get searches from the newest element back, and fold visits the oldest first.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

/**
 * A coroutine context: a set of elements, each found by its key.
 */
public interface Context {
    public <E extends Element> E get(Key<E> key);

    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    public Context plus(Context context);

    public Context minusKey(Key<?> key);

    public interface Key<E extends Element> {
    }

    /**
     * A context that is a single element.
     */
    public interface Element extends Context {
        public Key<?> getKey();

        /**
         * The behaviour of a context holding this element alone.
         */
        public final class DefaultImpls {
            private DefaultImpls() {}

            public static <E extends Element> E get(Element element, Key<E> key) {
                // Keys are compared with equals. The unchecked cast relies on a Key<E> only ever
                // belonging to an element of type E.
                return element.getKey().equals(key) ? (E) element : null;
            }

            public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                return operation.invoke(initial, element);
            }

            public static Context minusKey(Element element, Key<?> key) {
                return element.getKey().equals(key) ? EmptyContext.INSTANCE : element;
            }

            /**
             * Each element of context replaces the one with its key in self; an empty result gives the
             * element alone.
             */
            public static Context plus(Context self, Context context) {
                // Adding an empty context returns self unchanged. For example, self = A plus
                // Combined(B, A2), where A2 has A's key: B gives Combined(A, B). A2 then removes
                // A, which leaves just B, so the result is Combined(B, A2).
                return context == EmptyContext.INSTANCE ? self : context.<Context>fold(self, (acc, element) -> {
                    Context removed = acc.minusKey(element.getKey());
                    return removed == EmptyContext.INSTANCE ? element : new Combined(removed, element);
                });
            }

            /**
             * The elements of left followed by element, whose key left does not hold.
             */
            private static final class Combined implements Context {
                private final Context left;
                private final Element element;

                Combined(Context left, Element element) {
                    this.left = left;
                    this.element = element;
                }

                @Override
                public <E extends Element> E get(Key<E> key) {
                    E found = element.get(key);
                    return found != null ? found : left.get(key);
                }

                @Override
                public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                    return operation.invoke(left.fold(initial, operation), element);
                }

                @Override
                public Context plus(Context context) {
                    return DefaultImpls.plus(this, context);
                }

                @Override
                public Context minusKey(Key<?> key) {
                    // The element holds the key. Because left never holds that key too, dropping
                    // the element leaves exactly left.
                    if (element.get(key) != null) {
                        return left;
                    }
                    Context newLeft = left.minusKey(key);
                    // If newLeft is the same reference as left, the key was absent, so this node
                    // is reused. If left empties out, the element stands alone.
                    return newLeft == left ? this : newLeft == EmptyContext.INSTANCE ? element : new Combined(newLeft, element);
                }
            }
        }
    }
}
