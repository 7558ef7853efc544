/*
 * Loads a plugin's manifest as a suspend lambda and turns the repository's Either into the
 * manifest or an exception.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import ru.dalretra.mobile.util.Either
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.data.repository.PluginRepository

internal class PluginConnectionSettingsInteractorFetchSettingsManifestClosure(
    private val pluginRepository: PluginRepository,
    private val pluginId: String,
    private val isNewConnection: Boolean,
) : suspend (CoroutineScope) -> PluginManifest {

    /**
     * The flag passed to fetchPlugin is true for existing connections. A Left is thrown as a
     * generic Exception built from its value.
     */
    override suspend fun invoke(scope: CoroutineScope): PluginManifest = when (val result = pluginRepository.fetchPlugin(pluginId, !isNewConnection)) {
        is Either.Left -> throw Exception(result.value)

        is Either.Right -> result.value
    }
}
