/*
 * Stand-in for LiquidCore's JSContext (not served): a JavaScript global scope in which Mozilla Rhino
 * (ECMAScript 6 level, interpreted) runs the scripts.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

public class JSContext extends JSObject {
    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    interface Body {
        Object run(Context cx);
    }

    final ScriptableObject scope;
    private IJSExceptionHandler exceptionHandler;

    public JSContext() {
        context = this;
        scope = run(Context::initStandardObjects);
        value = scope;
    }

    public JSValue evaluateScript(String script) {
        return evaluateScript(script, null, 0);
    }

    public JSValue evaluateScript(String script, String sourceURL, int startingLineNumber) {
        return evaluate(cx -> cx.evaluateString(scope, script, sourceURL == null ? "<script>" : sourceURL, Math.max(1, startingLineNumber), null));
    }

    /** With a handler, a script's uncaught exception goes to it and the script gives undefined. */
    public void setExceptionHandler(IJSExceptionHandler handler) {
        exceptionHandler = handler;
    }

    @SuppressWarnings("unchecked")
    <T> T run(Body body) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return (T) body.run(cx);
        } finally {
            Context.exit();
        }
    }

    /** Runs script code: its exceptions become JSExceptions for the handler, or are thrown. */
    JSValue evaluate(Body body) {
        JSException exception;
        try {
            return wrap(this, run(body));
        } catch (JSException e) {
            exception = e;
        } catch (RhinoException e) {
            exception = new JSException(wrap(this, run(cx -> errorValue(e))));
        }
        if (exceptionHandler == null) throw exception;
        exceptionHandler.handle(exception);
        return wrap(this, Undefined.instance);
    }

    private Object errorValue(RhinoException e) {
        if (e instanceof JavaScriptException) return ((JavaScriptException) e).getValue();
        if (e instanceof WrappedException && ((WrappedException) e).getWrappedException() instanceof JSException) {
            return ((JSException) ((WrappedException) e).getWrappedException()).getError().value;
        }
        String name = e instanceof EcmaError ? ((EcmaError) e).getName() : e instanceof EvaluatorException ? "SyntaxError" : "Error";
        String message = e instanceof EcmaError ? ((EcmaError) e).getErrorMessage() : e.details();
        Scriptable error = Context.getCurrentContext().newObject(scope, name, new Object[]{message});
        ScriptableObject.putProperty(error, "stack", e.getScriptStackTrace());
        return error;
    }

    /** A Java value as a JavaScript one. */
    Object toJs(Object javaValue) {
        if (javaValue instanceof JSValue) return ((JSValue) javaValue).value;
        if (javaValue == null || javaValue instanceof String || javaValue instanceof Number || javaValue instanceof Boolean) {
            return javaValue;
        }
        if (javaValue instanceof byte[]) return new JSUint8Array(this, (byte[]) javaValue).value;
        return Context.javaToJS(javaValue, scope);
    }
}
