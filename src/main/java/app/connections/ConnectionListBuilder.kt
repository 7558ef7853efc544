/*
 * Turns every Connection in the context into a list row, sorted by display name and given a
 * status. The name is the connection title or, when that is null, its company title. The user's
 * paid flag and the plugin repository decide whether a row is blocked behind a subscription;
 * otherwise the stored status and the time of the last scrape decide it.
 */
package app.connections

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate

/**
 *  Builds [ConnectionListItem] view models from the [Connection] records of the context.
 */
fun buildConnectionList(
        context: ManagedObjectContext,
        pluginRepository: PluginRepository
): List<ConnectionListItem> {
    val user = context.user
    val isPremium = user.isPaid
    // The sort and the row title use the same fallback name, so the rows appear in the order of
    // the names they show.
    return context.fetch(
            FetchRequest(
                    Connection::class
            )
    )
            .sortedWith({ lhs: Connection, rhs: Connection ->
                compareValues(
                        lhs.title ?: lhs.company.title,
                        rhs.title ?: rhs.company.title
                )
            })
            .map {
                ConnectionListItem.ConnectionItem(
                        id = it.id,
                        title = it.title ?: it.company.title,
                        companyId = it.company.id,
                        lastScrapeDate = it.lastScrapeDate,
                        status = if (
                                !isPremium && isSubscriptionRequired2(pluginRepository, it.plugin)
                        ) {
                            // For a user who has not paid, a plugin that needs a subscription
                            // overrides the connection's own status.
                            ConnectionListItem.Status.SUBSCRIPTION_REQUIRED
                        } else {
                            resolveStatus2(it.status, it.lastScrapeDate)
                        },
                        isScraping = false,
                        pluginId = it.plugin
                )
            }
}

/**
 * Only OK can stay OK. It becomes WARNING if the connection was never scraped or the last scrape
 * is over 86400 seconds old: 25 hours gives 90000 > 86400, a WARNING, while exactly 24 hours is
 * not greater and stays OK. Every other status maps to ERROR.
 */
fun resolveStatus2(
        status: Connection.Status,
        lastScrapeDate: PlatformDate?
) = when (status) {
    Connection.Status.OK -> {
        if (lastScrapeDate == null || (PlatformDate().timeMillis - lastScrapeDate.timeMillis) / 1000 > 86400) {
            ConnectionListItem.Status.WARNING
        } else {
            ConnectionListItem.Status.OK
        }
    }
    else -> ConnectionListItem.Status.ERROR
}

/**
 * A failed plugin lookup (Left) counts as needing no subscription, so the row falls through to its
 * normal status.
 */
private fun isSubscriptionRequired2(
        repository: PluginRepository,
        plugin2: String
): Boolean =
        when (val result = repository.fetchPlugin(plugin2)) {
            is Either.Left -> false
            is Either.Right -> result.value.isSubscriptionRequired
        }
