/*
 * After a successful sign-in, clears the remote config, fetches it again, then returns the plugin
 * repository's findPlugins result to the caller.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.PluginRepository

// Refreshes the remote config and looks up plugins after a successful sign-in.
internal class AuthInteractorProcessSuccessClosure5x1(
    private val remoteConfigManager: RemoteConfigManager,
    private val pluginRepository: PluginRepository
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The three calls run in this order, each finishing before the next one starts.
        remoteConfigManager.reset()
        remoteConfigManager.fetchConfig()
        return pluginRepository.findPlugins()
    }
}
