package util.io;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/** Base I/O failure that records the affected [file], an optional [target] and an optional [reason]. */
public class FileException extends IOException {
    private final File file;
    private final File target;
    private final String reason;

    public FileException(File file, File target, String reason) {
        // The message is built before the null check, because super must come first; a null file
        // therefore fails inside message building.
        super(FileMessages.buildMessage(file, target, reason));
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.target = target;
        this.reason = reason;
    }
}
