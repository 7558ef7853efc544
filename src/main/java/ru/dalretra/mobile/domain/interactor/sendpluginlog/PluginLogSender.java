package ru.dalretra.mobile.domain.interactor.sendpluginlog;

import kotlin.coroutines.Continuation;

/**
 * Отправитель логов плагинов
 */
public interface PluginLogSender {
    Object sendLog(SendPluginLogVO pluginLogVO, Continuation continuation);

    /**
     * Sends any logs that are still buffered.
     */
    Object flushLogs(Continuation continuation);
}
