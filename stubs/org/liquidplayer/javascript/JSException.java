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

    public JSValue getError() {
        return error;
    }
}
