package ru.dalretra.mobile.domain.interactor.plugins;

import kotlin.coroutines.Continuation;

public interface PluginLoader {
    /**
     * Loads the plugin with the given id; the result comes back through the coroutine
     * continuation.
     */
    Object loadPlugin(String pluginId, boolean deviceId, Continuation continuation);
}
