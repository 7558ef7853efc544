/*
 * Stand-in for LiquidCore's JSFunction (not served): a JavaScript function of a JSContext, called
 * through Mozilla Rhino, or one that calls a Java method.
 */
package org.liquidplayer.javascript;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSFunction extends JSObject {
    JSFunction() {
    }

    /** A function that calls the method methodName of cls on target. */
    public JSFunction(JSContext ctx, String methodName, Class<?> cls, Object target) {
        context = ctx;
        Bridge bridge = new Bridge(ctx, target);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName)) bridge.add(method);
        }
        value = bridge;
    }

    public JSValue call() {
        return call(null);
    }

    public JSValue call(JSValue thiz, Object... args) {
        Object[] rawArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) rawArgs[i] = context.toJs(args[i]);
        Scriptable self = thiz != null && thiz.value instanceof Scriptable ? (Scriptable) thiz.value : context.scope;
        return context.evaluate(cx -> ((Function) value).call(cx, context.scope, self, rawArgs));
    }
}
