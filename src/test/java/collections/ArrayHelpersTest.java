/*
 * Runs one array containing a null through the ArrayHelpers calls, checking which of them view the
 * array and which copy it.
 */
package collections;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArrayHelpersTest {
    @Test
    public void helpersHandOnToKotlinCollections() {
        String[] a = {"a", null, "c"};
        List asList = ArrayHelpers.asList(a);
        // asList is a view: this write after the call shows through.
        a[0] = "z";
        assertEquals("z", asList.get(0));
        assertEquals(Arrays.asList("z", null), ArrayHelpers.take(a, 2));
        assertEquals(List.of("z", "c"), ArrayHelpers.filterNotNull(a));
        assertEquals("z", ArrayHelpers.firstOrNull(a));
        assertNull(ArrayHelpers.firstOrNull(new Object[0]));
        assertEquals('q', ArrayHelpers.single(new char[] {'q'}));
        // single throws on more than one element.
        assertThrows(IllegalArgumentException.class, () -> ArrayHelpers.single(new char[] {'q', 'r'}));
        assertEquals("c", ArrayHelpers.lastOrNull(a));
        assertNull(ArrayHelpers.lastOrNull(new Object[0]));
        List copy = ArrayHelpers.toList(a);
        // toList copies: this write does not show in copy.
        a[2] = "y";
        assertEquals(Arrays.asList("z", null, "c"), copy);
    }
}
