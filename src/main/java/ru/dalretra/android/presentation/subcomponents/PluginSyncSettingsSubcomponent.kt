/*
 * Creates the plugin sync settings interactor and presenter for one connection, given by
 * connectionId. The presenter is given the view, the scope and the localized strings. It starts
 * fetching that connection's settings straight away and is then made the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettingsInteractor
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.SyncSettingsInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsActions
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsView

class PluginSyncSettingsSubcomponent(
    private val view: PluginSyncSettingsView,
    private val scope: CoroutineScope,
    private val connectionId: String,
) {
    /**
     * The dispatcher parameter becomes the interactor's backgroundDispatcher and eventService
     * becomes its eventBus; only the argument names differ.
     */
    fun createPluginSyncSettingsInteractor(
        repository: Repository,
        pluginRepository: PluginRepository,
        pluginManager: PluginBridge,
        dispatcher: CoroutineContext,
        eventService: EventBus,
        preferences: PluginPreferences,
    ): SyncSettingsInteractor = PluginSyncSettingsInteractor(
        repository = repository,
        pluginRepository = pluginRepository,
        pluginManager = pluginManager,
        eventBus = eventService,
        backgroundDispatcher = dispatcher,
        preferences = preferences,
    )

    /**
     * Unlike the sibling presenters, this one takes the localized strings, and creating it also
     * starts a fetch, so each call to this method triggers a new load for connectionId.
     */
    fun createPluginSyncSettingsPresenter(
        interactor: SyncSettingsInteractor,
        resources: LocalizedStrings,
    ): PluginSyncSettingsActions = PluginSyncSettingsPresenter(
        interactor = interactor,
        scope = scope,
        resources = resources
    ).also {
        // The view is attached before the fetch is started.
        it.view = view
        // Loading begins before the output is set on the next line. Results that come back before that
        // call may not reach the presenter.
        it.fetchSettings(connectionId)
        (interactor as? PluginSyncSettingsInteractor)?.output = it
    }
}
