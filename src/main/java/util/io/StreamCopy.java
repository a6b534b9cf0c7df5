package util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Copies this input into [out] through a buffer of [bufferSize] bytes and
 * returns the number of bytes copied.
 */
public final class StreamCopy {
    public static final long copyStream(InputStream self, OutputStream out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(self, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        byte[] buffer = new byte[bufferSize];
        long bytesCopied = 0L;
        // read returns -1 only at end of stream. bufferSize must be positive: a zero-length buffer
        // makes read return 0 on every pass, and a negative size throws.
        for (int bytes = self.read(buffer); bytes >= 0; bytes = self.read(buffer)) {
            out.write(buffer, 0, bytes);
            // The total is a long, so copies over 2 GiB do not overflow.
            bytesCopied += (long) bytes;
        }
        return bytesCopied;
    }

}
