/*
 * Builds the detail text for file exceptions from the file's path, adding the target and the
 * reason only when they are not null.
 */
package util.io;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/** Builds "path -> target: reason" messages for file errors. */
public final class FileMessages {
    public static final String buildMessage(File file, File target, String reason) {
        return formatFileMessage(file, target, reason);
    }

    /**
     * For example, file a.txt with no target and reason denied gives "a.txt: denied", and with
     * target b.txt it gives "a.txt -> b.txt: denied".
     */
    private static final String formatFileMessage(File file, File target, String reason) {
        StringBuilder sb = new StringBuilder(file.toString());
        if (target != null) {
            sb.append(" -> " + target);
        }
        if (reason != null) {
            sb.append(": " + reason);
        }
        String message = sb.toString();
        Intrinsics.checkNotNullExpressionValue(message, "sb.toString()");
        return message;
    }
}
