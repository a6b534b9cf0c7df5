/*
 * A file exception for read failures. It needs a non-null file and passes the target and reason on
 * unchanged.
 */
package util.io;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ReadFileException extends FileException {
    public ReadFileException(File file, File target, String reason) {
        super(file, target, reason);
        Intrinsics.checkNotNullParameter(file, "file");
    }
}
