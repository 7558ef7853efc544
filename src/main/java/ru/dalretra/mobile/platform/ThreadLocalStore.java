/*
 * Holds one shared raw ThreadLocal, through which each thread reads its own value.
 */
package ru.dalretra.mobile.platform;

public abstract class ThreadLocalStore {
    private static final ThreadLocal threadLocal = new ThreadLocal();

    public static final ThreadLocal getThreadLocal() {
        return threadLocal;
    }
}
