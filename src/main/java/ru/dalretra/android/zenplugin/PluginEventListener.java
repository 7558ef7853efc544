/*
 * Single-method callback that receives a PluginSession when notified.
 */
package ru.dalretra.android.zenplugin;

public interface PluginEventListener {
    void onEvent(PluginSession session);
}
