/*
 * Finds available plugins and fetches a plugin's manifest by id. By default, listing includes
 * packed internal plugins and fetching uses the cache only.
 */
package ru.dalretra.mobile.data.repository

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.data.plugin.PluginInfo
import ru.dalretra.mobile.data.plugin.PluginManifest

interface PluginRepository {
    fun findPlugins(includePackedInternal: Boolean = true): List<PluginInfo>
    fun fetchPlugin(pluginId: String, cacheOnly: Boolean = true): Either<String, PluginManifest>
}
