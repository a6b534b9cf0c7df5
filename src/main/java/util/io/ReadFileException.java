package util.io;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Failure while reading; file must be non-null, target and reason may be null.
 */
public final class ReadFileException extends FileException {
    public ReadFileException(File file, File file2, String str) {
        super(file, file2, str);
        Intrinsics.checkNotNullParameter(file, "file");
    }
}
