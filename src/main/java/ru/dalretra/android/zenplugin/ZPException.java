/*
 * Checked exception for plugin failures carrying retry and fatal flags, session fields and scrape
 * result; the two-argument constructor leaves fatal false.
 */
package ru.dalretra.android.zenplugin;

public class ZPException extends Exception {
    public boolean allowRetry;
    public boolean fatal;
    public boolean isInBackground;
    public String uid;
    public ZenPlugin.ScrapeResult info;

    public ZPException(String msg) {
        super(msg);
    }

    public ZPException(String msg, boolean ar) {
        this(msg, ar, false);
    }

    public ZPException(String msg, boolean ar, boolean f) {
        super(msg);
        allowRetry = ar;
        fatal = f;
    }
}
