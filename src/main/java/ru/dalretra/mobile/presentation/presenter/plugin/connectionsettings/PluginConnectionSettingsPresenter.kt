/*
 * Runs a plugin connection settings screen. fetchSettings loads settings through the interactor,
 * localizes them and caches them, and the other handlers read that cache. onSettingsChanged
 * replaces the cache only for the same plugin. onCancel shows a preference, saves a connection
 * that has an id, or loads a summary while the progress animator runs. A failed load in onCancel
 * stores the PluginException log, and onRetry needs both that log and the cached settings. The
 * view may be null, so every view call uses a safe call.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.ConnectionSettingsInteractor
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.ConnectionSettingsListener
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings
import ru.dalretra.mobile.domain.plugin.PluginException
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator
import delegates.weak

class PluginConnectionSettingsPresenter(
    private val interactor: ConnectionSettingsInteractor,
    private val scope: CoroutineScope,
    private val resources: LocalizedStrings
) : PluginConnectionActions, ConnectionSettingsListener {

    /**
     * Cached settings, already localized. This stays null until a load succeeds, and while it is
     * null onRetry and onCancel return at once.
     */
    private var settings: PluginConnectionSettings? = null
    /**
     * The log from the last PluginException caught in onCancel, passed to the interactor by
     * onRetry.
     */
    private var validationError: RecordSource? = null

    var view by weak<PluginConnectionView?>()

    private val progressAnimator = ProgressAnimator(scope,
        object : ProgressAnimator.Listener {
            override fun onShow() {
                view?.hideLoading()
            }

            override fun onHide() {
                view?.close()
            }
        })

    override fun onRetry() {
        // A retry does nothing unless settings have loaded and a plugin error has been recorded.
        val settings = this.settings ?: return
        val error = validationError ?: return
        interactor.bindConnectionSettings(settings, error)
    }

    override fun onSettingsChanged(settings: PluginConnectionSettings) {
        // Updates for other plugins are dropped, and each accepted update is localized before it
        // is cached and shown.
        if (this.settings?.plugin?.id == settings.plugin.id) {
            this.settings = SettingsLocalizer.localize(settings, resources)
            view?.showConnection(this.settings!!)
        }
    }

    override fun onCancel() {
        val settings = this.settings ?: return
        // A non-null preference is shown instead of saving or loading, and the call ends there.
        val preference = interactor.createConnectionPreference(settings.preferences)
        if (preference != null) {
            view?.showPreference(preference)
            return
        }
        scope.launch {
            // Settings with a connection id are saved. Settings without one are loaded into a
            // summary.
            if (settings.connectionId != null) {
                interactor.saveConnectionSettings(settings)
                view?.showSyncSettings()
            } else {
                view?.showSuccess()
                progressAnimator.start()
                try {
                    view?.showSummary(interactor.loadConnectionSettings(settings))
                } catch (e: Throwable) {
                    if (e is PluginException) {
                        validationError = e.log
                        if (!e.shouldBeIgnored) {
                            if (!e.shouldConnectionSettingsBeFixed) {
                                view?.showConnectionError(settings, e)
                            } else {
                                view?.showUnexpectedError(e)
                            }
                        }
                    } else {
                        view?.showUnexpectedError(e)
                    }
                }
                // This runs after both success and a caught error, so the animator always stops
                // before showSyncStarted.
                progressAnimator.stop()
                view?.showSyncStarted()
            }
        }
    }

    fun fetchSettings(pluginId: String, connectionId: String?) {
        // Cached settings are shown with no new request, so the arguments have no effect after the
        // first successful load.
        settings?.let {
            view?.showConnection(it)
            return
        }
        scope.launch {
            progressAnimator.start()
            try {
                settings = interactor.checkConnection(pluginId, connectionId).let {
                    SettingsLocalizer.localize(it, resources)
                }
                view?.showConnection(settings!!)
            } catch (e: Throwable) {
                // A failure leaves settings null, so the next fetchSettings call tries again.
                view?.showConnecting()
            }
            progressAnimator.stop()
        }
    }
}
