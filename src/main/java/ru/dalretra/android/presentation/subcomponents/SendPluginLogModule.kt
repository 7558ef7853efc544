/*
 * Builds the interactor that sends a plugin's log and the presenter that drives it. The module
 * holds the view, scope, plugin id, connection id and an optional record source, so one module
 * instance serves one plugin connection. The interactor also gets a fixed mail sender and the app
 * version name.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.email.SupportMailSender
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.sendpluginlog.PluginLogSender
import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogActions
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogPresenter
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogView

class SendPluginLogModule(
        private val viewInput: SendPluginLogView,
        private val scope: CoroutineScope,
        private val pluginId: String,
        private val connectionId: String,
        private val pluginSession: RecordSource?
) {
    fun provideSendPluginLogInteractor(
            repository: Repository,
            pluginRepository: PluginRepository,
            dispatcher: CoroutineContext,
            pluginManager: PluginBridge
    ): PluginLogSender =
            SendPluginLogInteractor(
                    repository = repository,
                    pluginRepository = pluginRepository,
                    backgroundDispatcher = dispatcher,
                    pluginManager = pluginManager,
                    mailSender = SupportMailSender,
                    appVersionName = "a" + DalreTra.getVersionName(),
                    pluginId = pluginId,
                    connectionId = connectionId,
                    log = pluginSession
            )

    fun provideSendPluginLogPresenter(interactor: PluginLogSender): SendPluginLogActions =
            SendPluginLogPresenter(interactor, scope).also { it.view = viewInput }
}
