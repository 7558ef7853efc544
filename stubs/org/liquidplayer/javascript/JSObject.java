/*
 * Stand-in for LiquidCore's JSObject (not served): a JavaScript object of a JSContext, run by Mozilla
 * Rhino; a subclass built with an interface shows that interface's methods to the scripts.
 */
package org.liquidplayer.javascript;

import java.lang.reflect.Method;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSObject extends JSValue {
    JSObject() {
    }

    public JSObject(JSContext ctx) {
        context = ctx;
        value = ctx.run(cx -> cx.newObject(ctx.scope));
    }

    /** The methods of iface, called on this object, become the object's functions. */
    public JSObject(JSContext ctx, Class<?> iface) {
        this(ctx, iface, null);
    }

    /** The methods of iface (of target's own class when iface is null) are called on target. */
    public JSObject(JSContext ctx, Class<?> iface, Object target) {
        context = ctx;
        Object receiver = target == null ? this : target;
        Host host = new Host(this, ctx.scope);
        for (Method method : (iface != null ? iface : receiver.getClass()).getMethods()) {
            if (method.getDeclaringClass() == Object.class) continue;
            Object present = host.get(method.getName(), host);
            Bridge bridge = present instanceof Bridge ? (Bridge) present : new Bridge(ctx, receiver);
            host.put(method.getName(), host, bridge.add(method));
        }
        value = host;
    }

    private Scriptable object() {
        return (Scriptable) value;
    }

    public JSValue property(String name) {
        Object raw = ScriptableObject.getProperty(object(), name);
        return wrap(context, raw == Scriptable.NOT_FOUND ? Undefined.instance : raw);
    }

    public void property(String name, Object newValue) {
        Object raw = context.toJs(newValue);
        context.run(cx -> {
            ScriptableObject.putProperty(object(), name, raw);
            return null;
        });
    }

    public boolean hasProperty(String name) {
        return ScriptableObject.hasProperty(object(), name);
    }

    public boolean deleteProperty(String name) {
        return ScriptableObject.deleteProperty(object(), name);
    }

    public String[] propertyNames() {
        Object[] ids = object().getIds();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) names[i] = String.valueOf(ids[i]);
        return names;
    }

    public JSValue propertyAtIndex(int index) {
        Object raw = ScriptableObject.getProperty(object(), index);
        return wrap(context, raw == Scriptable.NOT_FOUND ? Undefined.instance : raw);
    }
}
