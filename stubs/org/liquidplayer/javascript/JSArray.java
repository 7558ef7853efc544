/*
 * Stand-in for LiquidCore's JSArray (not served): a JavaScript Array of a JSContext (Mozilla Rhino).
 */
package org.liquidplayer.javascript;

public class JSArray<T> extends JSBaseArray<T> {
    JSArray() {
    }

    public JSArray(JSContext ctx, Object[] items, Class<T> cls) {
        context = ctx;
        Object[] raw = new Object[items.length];
        for (int i = 0; i < items.length; i++) raw[i] = ctx.toJs(items[i]);
        value = ctx.run(cx -> cx.newArray(ctx.scope, raw));
    }
}
