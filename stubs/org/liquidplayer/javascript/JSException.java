/*
 * Stand-in for LiquidCore's JSException (not served): a JavaScript exception as seen from Java,
 * carrying the thrown JavaScript value.
 */
package org.liquidplayer.javascript;

public class JSException extends RuntimeException {
    private final JSValue error;

    public JSException(JSValue error) {
        super(error == null ? null : error.toString());
        this.error = error;
    }

    /** An exception carrying the message as its JavaScript value. */
    public JSException(JSContext ctx, String message) {
        this(new JSValue(ctx, message));
    }

    public JSValue getError() {
        return error;
    }
}
