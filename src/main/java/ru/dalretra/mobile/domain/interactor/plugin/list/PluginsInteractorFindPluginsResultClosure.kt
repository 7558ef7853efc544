/*
 * Runs a plugin search by title as a suspend function that takes a coroutine scope. It builds an
 * AnalyticsUser from the model store and passes it, the repository and the not-yet-supported flag
 * to searchPlugins. It returns the same query and notSupported list, with each found plugin given
 * the account resolved from the user's context.
 */
package ru.dalretra.mobile.domain.interactor.plugin.list

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ModelStore
import unnamed.PluginRepository
import unnamed.PluginSearchParams
import unnamed.PluginSearchResult
import unnamed.pluginAccount
import unnamed.searchPlugins

internal class PluginsInteractorFindPluginsResultClosure(
    private val repository: ModelStore,
    private val title: String,
    private val pluginRepository: PluginRepository,
    private val shouldFetchNotYetSupportedCompanies: Boolean
) : suspend (CoroutineScope) -> PluginSearchResult {

    override suspend fun invoke(scope: CoroutineScope): PluginSearchResult {
        val analyticsUser = AnalyticsUser(repository)
        // The context is read once here and reused for every plugin in the mapping below.
        val context = analyticsUser.context()
        val searchResult = searchPlugins(
            analyticsUser,
            pluginRepository,
            PluginSearchParams(title = title),
            shouldFetchNotYetSupportedCompanies
        )
        // Only plugins are rebuilt, each through withAccount; query and notSupported pass through
        // as returned.
        return PluginSearchResult(
            query = searchResult.query,
            plugins = searchResult.plugins.map { pluginInfo ->
                pluginInfo.withAccount(pluginInfo.pluginAccount(context))
            },
            notSupported = searchResult.notSupported
        )
    }
}
