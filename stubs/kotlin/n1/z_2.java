package n1;

import java.util.Set;

import kotlin.collections.EmptySet;

/**
 * Stands for kotlin.collections.EmptySet: e is its INSTANCE.
 */
public final class z_2 {
    public static final Set e = EmptySet.INSTANCE;
}
