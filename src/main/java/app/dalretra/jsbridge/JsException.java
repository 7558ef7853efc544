/*
 * Checked exception that carries a name and a map of extra data besides its message and cause;
 * only the data map has a getter.
 */
package app.dalretra.jsbridge;

import java.util.Map;

public final class JsException extends Exception {
    private final Map<String, Object> data;

    public JsException(String message, Throwable cause, Map<String, Object> data, String name) {
        super(message, cause);
        this.data = data;
        this.name = name;
    }

    public final Map<String, Object> getData() {
        return this.data;
    }

    private final String name;
}
