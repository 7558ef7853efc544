/*
 * Loads the plugins matching a title for the current user, then once per interactor checks whether
 * the cached plugin list differs from a fresh one. loadPlugin builds the list on backgroundContext
 * and marks each plugin's subscription requirement before scheduling that check; a detected change
 * is reported to output.
 */
package ru.dalretra.mobile.domain.interactor.plugins

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import delegates.weak
import domain.subscription.isEndlessTaggedFor as isNotEndlessForUser

class PluginsInteractor(
    private val scope: CoroutineScope,
    private val repository: Repository,
    private val pluginRepository: PluginRepository,
    private val backgroundContext: CoroutineContext
) : PluginLoader {

    /**
     * This flag is set on the first scheduling and never reset, so the comparison runs at most
     * once per interactor.
     */
    private var cacheUpdateScheduled = false
    var output: PluginCallback? by weak()

    override suspend fun loadPlugin(title: String, shouldFetchNotYetSupportedCompanies: Boolean): PluginSearchResult {
        val result = withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val user = context.user

            val filter = PluginFilter(title = title)

            val searchResult = PluginListBuilder.build(context, pluginRepository, filter, shouldFetchNotYetSupportedCompanies)

            val vos = searchResult.plugins.map { plugin ->
                plugin.copy(isSubscriptionRequired = isNotEndlessForUser(plugin, user))
            }
            searchResult.copy(plugins = vos)
        }

        // This runs after the result is built, so the comparison starts only once a load has
        // finished.
        scheduleCacheUpdate()

        return result
    }

    // Runs once: compares cached and fresh plugin lists and notifies the output if they differ.
    private fun scheduleCacheUpdate() {
        if (cacheUpdateScheduled) return
        cacheUpdateScheduled = true
        scope.launch {
            val isChanged = withContext(backgroundContext) {
                // The two lists are compared with list equality, so any difference in content or
                // order counts as a change.
                val list1 = pluginRepository.findPlugins(true)
                val list2 = pluginRepository.findPlugins(false)
                list1 != list2
            }
            if (isChanged) {
                output?.onDone()
            }
        }
    }
}
