/*
 * Wires the plugin connection-settings screen for one plugin, fixed by the pluginId and optional
 * pluginName given to the constructor. createInteractor builds the interactor from both
 * repositories, the plugin bridge, a background dispatcher, analytics and the event bus.
 * createPresenter attaches the view, links the interactor's output back to the presenter, and
 * starts loading the settings at once, so the returned presenter is already fetching.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import plugins.AnalyticsTracker
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.ConnectionSettingsInteractor
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettingsInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionActions
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionView

class ConnectionSettingsComponent(
    private val view: PluginConnectionView,
    private val scope: CoroutineScope,
    private val pluginId: String,
    private val pluginName: String?
) {
    fun createInteractor(
        repository: Repository,
        pluginRepository: PluginRepository,
        pluginManager: PluginBridge,
        dispatcher: CoroutineContext,
        analytics: AnalyticsTracker,
        eventBus: EventBus
    ): ConnectionSettingsInteractor {
        return PluginConnectionSettingsInteractor(
            repository = repository,
            pluginRepository = pluginRepository,
            pluginManager = pluginManager,
            backgroundDispatcher = dispatcher,
            analytics = analytics,
            eventBus = eventBus
        )
    }

    /**
     * The view and the output link are set before fetchSettings runs, so the request starts with
     * the presenter fully wired. Calling this again creates a second presenter, points the
     * interactor's output at it and starts a second fetch.
     */
    fun createPresenter(interactor: ConnectionSettingsInteractor, resources: LocalizedStrings): PluginConnectionActions {
        val presenter = PluginConnectionSettingsPresenter(interactor, scope, resources)
        presenter.view = view
        // Any other ConnectionSettingsInteractor gets no link back to the presenter.
        if (interactor is PluginConnectionSettingsInteractor) {
            interactor.output = presenter
        }
        presenter.fetchSettings(pluginId, pluginName)
        return presenter
    }
}
