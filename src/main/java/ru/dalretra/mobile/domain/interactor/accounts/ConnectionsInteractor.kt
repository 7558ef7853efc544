/*
 * Builds the list of connection prompts: plugins whose connection was deleted, topped up with
 * candidates from the first three plugins in the locale country, leaving out companies that are
 * connected or were dismissed recently. Companies are fetched through the given
 * ManagedObjectContext into a map keyed by id. That map decides which plugins are kept, how they
 * are sorted and which titles appear on the items. Per-plugin prompt counts and the expanded flag
 * live in PluginPreferences, and the first load that shows locale-country prompts sets the flag
 * that later loads read.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import app.budget.Place as Company
import ru.dalretra.mobile.data.plugin.PluginInfo
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.current

internal class ConnectionsInteractor(
    private val preferences: PluginPreferences,
    private val pluginRepository: PluginRepository
) {
    fun loadConnections(
        context: ManagedObjectContext,
        connectedCompanies: Set<String?>
    ): List<ConnectionListItem.ConnectionPromptItem> {
        val user = context.user
        val companies = LinkedHashMap<String, Company>()
        val companyIdsWithoutConnection = LinkedHashSet<String>()
        // Collects the companies of plugins whose connection was deleted, and skips the fetch when
        // there are none. Their ids later mark the plugins that are listed without the country
        // cap.
        pluginRepository.findPlugins().filter { preferences.isConnectionDeleted(it.id) }.map { it.company }.takeIf { it.isNotEmpty() }?.let { context.fetch(FetchRequest<Company>(CompanyPredicate(ids = it))) }.orEmpty().forEach { company ->
            companyIdsWithoutConnection.add(company.id)
            companies[company.id] = company
        }
        val presentingCountry = Locale2.current().country
        val countryPluginsCount = 3
        val plugins = pluginRepository.findPlugins()
        val isConnectionsExpanded = isConnectionsExpanded()
        // Other companies are loaded only after prompts were shown once or when nothing was
        // deleted. Of these, only companies in the locale country or with no country are kept, so
        // plugins of other countries are skipped in the loop below.
        if (isConnectionsExpanded || companyIdsWithoutConnection.isEmpty()) {
            val companyIds = LinkedHashSet<String>()
            plugins.forEach { plugin ->
                if (companies[plugin.company] == null) {
                    companyIds.add(plugin.company)
                }
            }
            if (companyIds.isNotEmpty()) {
                val availableCountriesWithUnknown = setOf(null, presentingCountry)
                context.fetch(
                    FetchRequest<Company>(
                        CompanyPredicate(
                            ids = companyIds
                        )
                    )
                ).filter { it.country in availableCountriesWithUnknown }.forEach { company ->
                    companies[company.id] = company
                }
            }
        }
        val pluginsWithConnections = ArrayList<PluginInfo>()
        val countryPlugins = ArrayList<PluginInfo>()
        var currentCountryCount = 0
        // Plugins are walked in repository order, and that order picks which three locale-country
        // plugins are counted.
        for (pluginInfo in plugins) {
            val company = companies[pluginInfo.company] ?: continue
            val isConnected = connectedCompanies.contains(pluginInfo.company) || isRecentlyPrompted(pluginInfo.id)
            // The counter rises for each of the first three locale-country plugins even when the
            // plugin is connected and not added. With A (connected), B, C and D all in the locale
            // country, only B and C become candidates.
            if (currentCountryCount < countryPluginsCount && company.country == presentingCountry) {
                currentCountryCount++
                if (!isConnected && (companyIdsWithoutConnection.isEmpty() || isConnectionsExpanded && !companyIdsWithoutConnection.contains(pluginInfo.company))) {
                    // popular plugin of the user's country, used to fill up the list
                    countryPlugins.add(pluginInfo)
                }
            }
            if (!isConnected && companyIdsWithoutConnection.contains(pluginInfo.company)) {
                pluginsWithConnections.add(pluginInfo)
            }
        }
        // Setting the flag here makes the next load take the expanded path.
        if (currentCountryCount > 0 && !isConnectionsExpanded && companyIdsWithoutConnection.isEmpty()) {
            markPromptsShown()
        }
        // With one deleted-connection plugin and three candidates, two candidates are added and
        // the list stops at three; deleted-connection plugins themselves are never capped.
        for (pluginInfo in countryPlugins) {
            if (pluginsWithConnections.size >= countryPluginsCount) {
                break
            }
            pluginsWithConnections.add(pluginInfo)
        }
        pluginsWithConnections.sortWith(ConnectionTitleComparator(companies))

        // The !! lookups hold because only plugins whose company is in the map were added.
        return pluginsWithConnections.mapIndexed { _, pluginInfo ->
            ConnectionListItem.ConnectionPromptItem(
                pluginId = pluginInfo.id,
                title = companies[pluginInfo.company]!!.title,
                companyId = pluginInfo.company,
                country = companies[pluginInfo.company]!!.country,
                isSubscriptionRequired = pluginInfo.isSubscriptionRequired
            )
        }
    }

    fun dismissPlugin(plugin: String) {
        preferences.incrementPromptCount(plugin)
    }

    fun markPromptsShown() {
        preferences.shouldShowPopularConnectionPrompts = true
    }

    fun isConnectionsExpanded(): Boolean = preferences.shouldShowPopularConnectionPrompts

    private fun isRecentlyPrompted(plugin: String): Boolean {
        val now = DateFactory.now()
        // Example: with count 2 and a time 40 days before now, 40 days is under 60, so the plugin
        // counts as connected. A count of 0 or a time later than now never does.
        val (count, time) = preferences.getPromptState(plugin)
        // each dismissal hides the prompt for another 30 days (in seconds)
        return count > 0 && now >= time && now - time < count * (30L * 24 * 60 * 60)
    }

    /**
     * Orders prompts by company title with compareValues. It must only receive plugins whose
     * company is in the map, or the !! throws.
     */
    private class ConnectionTitleComparator(private val companies: Map<String, Company?>) : Comparator<PluginInfo> {
        override fun compare(a: PluginInfo, b: PluginInfo): Int {
            return compareValues(companies[a.company]!!.title, companies[b.company]!!.title)
        }
    }

    companion object
}
