/*
 * Handle for a running plugin session that can show a message and be finished.
 */
package ru.dalretra.mobile.domain.plugin;

public interface PluginSession {
    void setMessage(String message);

    void finish();
}
