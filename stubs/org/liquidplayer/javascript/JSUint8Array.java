/*
 * Stand-in for LiquidCore's JSUint8Array (not served): a JavaScript Uint8Array of a JSContext
 * (Mozilla Rhino), filled from and read into Java bytes.
 */
package org.liquidplayer.javascript;

import java.util.Arrays;

import org.mozilla.javascript.typedarrays.NativeUint8Array;

public class JSUint8Array extends JSBaseArray<Byte> {
    JSUint8Array() {
    }

    public JSUint8Array(JSContext ctx, byte[] bytes) {
        context = ctx;
        NativeUint8Array array = ctx.run(cx -> cx.newObject(ctx.scope, "Uint8Array", new Object[]{bytes.length}));
        System.arraycopy(bytes, 0, array.getBuffer().getBuffer(), array.getByteOffset(), bytes.length);
        value = array;
    }

    public byte[] getBytes() {
        NativeUint8Array array = (NativeUint8Array) value;
        return Arrays.copyOfRange(array.getBuffer().getBuffer(), array.getByteOffset(), array.getByteOffset() + array.getByteLength());
    }
}
