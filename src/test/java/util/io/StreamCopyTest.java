package util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class StreamCopyTest {
    @Test
    public void copyStreamCopiesEveryByte() throws Exception {
        byte[] data = {1, 2, 3, 4, 5, 6, 7};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(7L, StreamCopy.copyStream(new ByteArrayInputStream(data), out, 3));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void fileExceptionMessages() {
        File a = new File("a.txt"), b = new File("b.txt");
        assertEquals("a.txt -> b.txt: denied", new FileException(a, b, "denied").getMessage());
        assertEquals("a.txt: gone", new ReadFileException(a, null, "gone").getMessage());
        assertEquals("a.txt -> b.txt", new WriteFileException(a, b, null).getMessage());
        assertEquals("a.txt", new WriteFileException(a, b, "x", 6, null).getMessage());
        assertThrows(NullPointerException.class, () -> new FileException(null, b, "x"));
    }
}
