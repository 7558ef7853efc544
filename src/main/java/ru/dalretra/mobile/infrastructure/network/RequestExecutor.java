package ru.dalretra.mobile.infrastructure.network;

import callbacks.Callback;
import callbacks.ChangeModifier;

/**
 * Runs a request and reports the outcome through the callback.
 */
public interface RequestExecutor {
    void execute(HttpRequest httpRequest, ChangeModifier changeModifier, Callback callback);
}
