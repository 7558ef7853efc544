/*
 * Holds the sync settings of one plugin connection and pushes each changed copy to a weakly held
 * view. fetchSettings has to run first: it records the connection id and loads the settings in the
 * coroutine scope, passing them through SubscriptionTextMapper. Until that load finishes, most
 * actions do nothing because settings is null. Local edits such as account toggles and auto-scrape
 * replace settings with a copy and redisplay it, while onStop and onStopSync save it through the
 * interactor. Listener updates are taken only when their id matches the current connection.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncAccount
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettings
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.SyncSettingsInteractor
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.SyncSettingsListener
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.presentation.LocalizedStrings
import delegates.weak

class PluginSyncSettingsPresenter(
    private val interactor: SyncSettingsInteractor,
    private val scope: CoroutineScope,
    private val resources: LocalizedStrings
) : PluginSyncSettingsActions, SyncSettingsListener {

    /**
     * Held weakly, so the presenter never keeps a finished view alive, and every call on it is
     * null-checked.
     */
    var view: PluginSyncSettingsView? by weak()
    private var connectionId: String? = null
    private var settings: PluginSyncSettings? = null

    override fun onStartSync() {
        settings?.let { interactor.setSyncState(it) }
    }

    override fun onStopSync() {
        val settings = this.settings ?: return
        // Saves the captured value, which is the state before isScraping is switched on below.
        scope.launch { interactor.saveSyncState(settings) }
        if (!settings.isScraping) {
            this.settings = settings.copy(isScraping = true)
            view?.showSyncSettings(this.settings!!)
        }
        interactor.setSyncProvider(settings.id)
    }

    override fun onSyncSettingsChanged(settings: PluginSyncSettings) {
        // Updates for any other connection are ignored, so several presenters can share one
        // listener source.
        if (connectionId == settings.id) {
            this.settings = SubscriptionTextMapper.withSubscriptionTexts(settings, resources)
            view?.showSyncSettings(this.settings!!)
        }
    }

    override fun onRefresh() {
        connectionId?.let {
            // Clearing the cache first makes a later fetchSettings for the same id reload instead
            // of returning the old copy.
            connectionId = null
            settings = null
            scope.launch {
                interactor.loadSyncState(it)
                view?.showProgress()
            }
        }
    }

    override fun onSyncRequested(account: PluginSyncAccount) {
        // Flips synced only for the account with the matching accountId; if settings is null, the
        // elvis returns before the view is touched.
        settings = settings?.copy(
            accounts = settings!!.accounts.map { if (it.accountId == account.accountId) it.copy(synced = !it.synced) else it }
        ) ?: return
        view?.showSyncSettings(settings!!)
    }

    override fun setAutoScrape(autoScrape: Connection.AutoScrape) {
        settings = settings?.copy(autoScrape = autoScrape) ?: return
        view?.showSyncSettings(settings!!)
    }

    /**
     * Загрузить настройки [connectionId].
     */
    fun fetchSettings(connectionId: String) {
        // The cached copy is reused only when one exists and the id matches; otherwise the id is
        // stored and a fresh load starts.
        settings?.let { settings ->
            if (this.connectionId == connectionId) {
                view?.showSyncSettings(settings)
                return
            }
        }
        this.connectionId = connectionId
        scope.launch {
            try {
                settings = SubscriptionTextMapper.withSubscriptionTexts(interactor.loadSyncSettings(connectionId), resources)
                view?.showSyncSettings(settings!!)
            } catch (e: Throwable) {
                view?.hideSyncSettings()
            }
        }
    }

    override fun sendLog() {
        settings?.let { interactor.sendLog(it) }
    }

    override fun onStop() {
        settings?.let {
            scope.launch { interactor.saveSyncState(it) }
        }
    }
}
