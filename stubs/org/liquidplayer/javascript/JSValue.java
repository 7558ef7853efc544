/*
 * Stand-in for LiquidCore's JSValue (org.liquidplayer:liquidcore is not served by any registry): a
 * value of a JSContext, handed to Mozilla Rhino. Only the members that the app calls.
 */
package org.liquidplayer.javascript;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.typedarrays.NativeUint8Array;

public class JSValue implements AutoCloseable {
    protected JSContext context;
    protected Object value;

    JSValue() {
    }

    public JSValue(JSContext ctx, Object val) {
        context = ctx;
        value = ctx.toJs(val);
    }

    /** The Java face of a JavaScript value: the exported Java object itself, an array, a function... */
    static JSValue wrap(JSContext ctx, Object raw) {
        if (raw instanceof Host) return ((Host) raw).owner;
        JSValue result = raw instanceof NativeUint8Array ? new JSUint8Array()
                : raw instanceof NativeArray ? new JSArray<>()
                : raw instanceof Function ? new JSFunction()
                : raw instanceof Scriptable ? new JSObject() : new JSValue();
        result.context = ctx;
        result.value = raw;
        return result;
    }

    public JSContext getContext() {
        return context;
    }

    public Boolean isNull() {
        return value == null;
    }

    public Boolean isUndefined() {
        return value == Undefined.instance;
    }

    public Boolean isBoolean() {
        return value instanceof Boolean;
    }

    public Boolean isNumber() {
        return value instanceof Number;
    }

    public Boolean isString() {
        return value instanceof CharSequence;
    }

    public Boolean isObject() {
        return value instanceof Scriptable;
    }

    public Boolean isArray() {
        return value instanceof NativeArray;
    }

    public Boolean isDate() {
        return value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName());
    }

    public Boolean toBoolean() {
        return ScriptRuntime.toBoolean(value);
    }

    public Double toNumber() {
        return context.run(cx -> ScriptRuntime.toNumber(value));
    }

    public JSObject toObject() {
        if (this instanceof JSObject) return (JSObject) this;
        return (JSObject) wrap(context, context.run(cx -> ScriptRuntime.toObject(cx, context.scope, value)));
    }

    /** null when the value is no function. */
    public JSFunction toFunction() {
        return this instanceof JSFunction ? (JSFunction) this : null;
    }

    public JSBaseArray<JSValue> toJSArray() {
        JSArray<JSValue> array = new JSArray<>();
        array.context = context;
        array.value = value instanceof NativeArray ? value : context.run(cx -> cx.newArray(context.scope, 0));
        return array;
    }

    public String toJSON() {
        Object json = context.run(cx -> NativeJSON.stringify(cx, context.scope, value, null, null));
        return json instanceof CharSequence ? json.toString() : null;
    }

    public boolean isEqual(Object other) {
        Object raw = other instanceof JSValue ? ((JSValue) other).value : context.toJs(other);
        return context.run(cx -> ScriptRuntime.eq(value, raw));
    }

    @Override
    public String toString() {
        return context.run(cx -> ScriptRuntime.toString(value));
    }

    /** Rhino's values are garbage collected: nothing to release. */
    @Override
    public void close() {
    }

    /** A JavaScript object that carries a Java JSObject, so that it comes back as that object. */
    static final class Host extends NativeObject {
        final JSObject owner;

        Host(JSObject owner, Scriptable scope) {
            this.owner = owner;
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
        }
    }

    /** A JavaScript function that calls Java methods of one name on a target, converting the values. */
    static final class Bridge extends BaseFunction {
        private final JSContext ctx;
        private final Object target;
        private final List<Method> methods = new ArrayList<>();

        Bridge(JSContext ctx, Object target) {
            this.ctx = ctx;
            this.target = target;
            setParentScope(ctx.scope);
            setPrototype(ScriptableObject.getFunctionPrototype(ctx.scope));
        }

        Bridge add(Method method) {
            method.setAccessible(true);
            methods.add(method);
            return this;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Method method = methods.get(0);
            for (Method m : methods) {
                if (m.getParameterCount() == args.length) method = m;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (method.isVarArgs() && i == types.length - 1) {
                    Object[] rest = new Object[Math.max(0, args.length - i)];
                    for (int j = 0; j < rest.length; j++) rest[j] = toJava(Object.class, args[i + j]);
                    params[i] = rest;
                } else {
                    params[i] = toJava(types[i], i < args.length ? args[i] : Undefined.instance);
                }
            }
            try {
                Object result = method.invoke(target, params);
                return method.getReturnType() == void.class ? Undefined.instance : ctx.toJs(result);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof JSException) {
                    throw new org.mozilla.javascript.JavaScriptException(((JSException) cause).getError().value, null, 0);
                }
                throw ScriptRuntime.constructError("Error", String.valueOf(cause));
            } catch (IllegalAccessException e) {
                throw ScriptRuntime.constructError("Error", e.toString());
            }
        }

        private Object toJava(Class<?> type, Object arg) {
            boolean missing = arg == null || arg == Undefined.instance;
            if (JSValue.class.isAssignableFrom(type)) {
                JSValue wrapped = wrap(ctx, arg);
                return type.isInstance(wrapped) || missing ? wrapped : wrapped.toObject();
            }
            if (type == String.class) return missing ? null : ScriptRuntime.toString(arg);
            if (type == Boolean.class || type == boolean.class) {
                return missing && type == Boolean.class ? null : ScriptRuntime.toBoolean(arg);
            }
            if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
                if (missing && !type.isPrimitive()) return null;
                double number = ScriptRuntime.toNumber(arg);
                if (type == int.class || type == Integer.class) return (int) number;
                if (type == long.class || type == Long.class) return (long) number;
                if (type == float.class || type == Float.class) return (float) number;
                return number;
            }
            if (arg instanceof CharSequence || arg instanceof Number || arg instanceof Boolean) return arg;
            return missing ? null : wrap(ctx, arg);
        }
    }
}
