/*
 * Wraps a CountDownLatch so callers can block until countDown has been called count times, either
 * with no limit or up to a timeout in milliseconds.
 */
package ru.dalretra.mobile.platform;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TimedLatch {
    private CountDownLatch latch;

    public TimedLatch(int count) {
        latch = new CountDownLatch(count);
    }

    public final void await() throws InterruptedException {
        latch.await();
    }

    /**
     * Returns false if the timeout passes first, and an interrupt is rethrown unchecked through
     * sneakyThrow, so callers need no throws clause.
     */
    public final boolean awaitMillis(long timeoutMillis) {
        try {
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void countDown() {
        latch.countDown();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
