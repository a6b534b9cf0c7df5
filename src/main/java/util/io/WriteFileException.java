package util.io;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WriteFileException extends FileException {
    /**
     * Mask bit 2 defaults target to null and bit 4 defaults reason to null; the marker argument is
     * ignored.
     */
    public /* synthetic */ WriteFileException(File file, File target, String reason, int mask, DefaultConstructorMarker marker) {
        this(file, (mask & 2) != 0 ? null : target, (mask & 4) != 0 ? null : reason);
    }

    public WriteFileException(File file, File target, String reason) {
        super(file, target, reason);
        Intrinsics.checkNotNullParameter(file, "file");
    }
}
