package ru.dalretra.mobile.domain.interactor.sendpluginlog

import ru.dalretra.mobile.data.error.SendPluginLogError
import ru.dalretra.mobile.util.Either

/**
 * Отправитель логов плагинов
 */
interface PluginLogSender {
    suspend fun sendLog(pluginLogVO: SendPluginLogVO): Either<SendPluginLogError, Unit>

    /**
     * Sends any logs that are still buffered.
     */
    suspend fun flushLogs(): SendPluginLogVO
}
