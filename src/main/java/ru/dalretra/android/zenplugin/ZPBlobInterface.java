/*
 * Read access to a binary blob's size, bytes, type and id.
 */
package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSValue;

public interface ZPBlobInterface {
    int _getSize();
    JSValue _getBytes();
    String _getType();
    String _getId();
    @Override
    String toString();
}
