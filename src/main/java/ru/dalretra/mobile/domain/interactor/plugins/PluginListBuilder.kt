/*
 * Combines plugin records from the repository with places fetched through the context into a
 * search result. The plugin records come first, and their company ids decide which fetched places
 * count as companies. Every other place becomes a comment. Each plugin whose company place was
 * found becomes a PluginVO that takes its title and country from that place, and plugins without
 * one are dropped. When the repository returns nothing, no places are fetched.
 */
package ru.dalretra.mobile.domain.interactor.plugins

import app.budget.Place
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.predicate.CommentPredicate
import ru.dalretra.mobile.domain.interactor.plugins.NotYetSupportedCompanyVO as CompanyVO

object PluginListBuilder {
fun build(
    context: ManagedObjectContext,
    repository: PluginRepository,
    filter: PluginFilter,
    excludeCompanies: Boolean,
): PluginSearchResult {
    // Stays null, so the country sorts below put items with a null country first;
    // sortedByDescending is stable, so the title order is otherwise kept.
    var country: String? = null
    val pluginInfos = repository.findPlugins(filter.cached)

    if (pluginInfos.isEmpty()) {
        return PluginSearchResult(filter.title, emptyList(), emptyList())
    }

    val user = context.user
    country = null // the model keeps no country of the user (User.nonPersistedKey)

    // Without an id set the companies of all plugins are taken
    val companyIds = pluginInfos.mapNotNull { pluginInfo ->
        if (filter.id?.contains(pluginInfo.id) != false) pluginInfo.company else null
    }.toSet()

    // With excludeCompanies the id restriction is dropped (ids null); an empty title adds no
    // keyword restriction.
    val predicate = CommentPredicate(
        ids = if (excludeCompanies) null else companyIds,
        keywords = if (filter.title.isNotEmpty()) listOf(filter.title) else null,
    )

    val request = FetchRequest(
        Place::class,
        predicate,
        emptySet(),
        listOf(SortDescriptor(Place.titleAccessor, true)),
        0,
        0,
    )
    val places = context.fetch(request)

    // A place counts as a company only if its id is one of the plugin company ids.
    val (companies, otherComments) = places.partition {
        companyIds.contains(it.id)
    }

    val groupedCompanies = companies.groupBy { it.id }

    // groupBy keeps the title order of the fetch, so if several places share an id, the first by
    // title is used.
    val plugins = pluginInfos.mapNotNull { pluginInfo ->
        val companyPlace = groupedCompanies[pluginInfo.company]?.get(0)
        if (companyPlace != null) {
            PluginVO(
                id = pluginInfo.id,
                title = companyPlace.title,
                country = companyPlace.country,
                numberOfCurrentUsers = pluginInfo.numberOfCurrentUsers,
                companyId = companyPlace.id,
                isSubscriptionRequired = pluginInfo.isSubscriptionRequired,
            )
        } else {
            null
        }
    }.sortedByDescending { it.country == country }

    // Comments are sorted by country equal to the user's country, like plugins.
    val comments = otherComments
        .sortedByDescending { it.country == country }
        .map { comment -> CompanyVO(comment.id, comment.title, comment.country, 0) }

    return PluginSearchResult(filter.title, plugins, comments)
}
}
