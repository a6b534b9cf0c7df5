package n1;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArrayHelpersTest {
    @Test
    public void helpersHandOnToKotlinCollections() {
        String[] a = {"a", null, "c"};
        List asList = f_2.b(a);
        a[0] = "z";
        assertEquals("z", asList.get(0));
        assertEquals(Arrays.asList("z", null), f_2.g(a, 2));
        assertEquals(List.of("z", "c"), f_2.h(a));
        assertEquals("z", f_2.j(a));
        assertNull(f_2.j(new Object[0]));
        assertEquals('q', f_2.m(new char[] {'q'}));
        assertThrows(IllegalArgumentException.class, () -> f_2.m(new char[] {'q', 'r'}));
        assertEquals("c", f_2.n(a));
        assertNull(f_2.n(new Object[0]));
        List copy = f_2.p(a);
        a[2] = "y";
        assertEquals(Arrays.asList("z", null, "c"), copy);
    }
}
