package utils;

/**
 * Closing that never fails: a null or a close error is ignored.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
