package app.common;

import java.io.Closeable;
import java.io.IOException;

/** Helpers the app's utility code calls under this name. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Hidden string holders: each returns what it is given. */
    public static String xorDecodeA(String value) {
        return value;
    }

    public static String xorDecodeB(String value) {
        return value;
    }

    public static String xorDecodeC(String value) {
        return value;
    }

    /** Closes the resource at the end of a use block, keeping the block's own failure first. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
