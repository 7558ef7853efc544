/*
 * Callback interface with a single no-argument completion hook, onDone.
 */
package ru.dalretra.mobile.domain.interactor.plugins;

public interface PluginCallback {
    void onDone();
}
