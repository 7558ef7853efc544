/*
 * Takes a user's transaction markers and runs them through filterSections with the filter fixed at
 * construction, so every call on any user applies that same filter.
 */
package ru.dalretra.mobile.domain.service.timeline.provider

import unnamed.AnalyticsUser
import unnamed.EntityFilter
import unnamed.filterSections
import unnamed.transactionMarkers

internal class TransactionsTimelineSectionsProviderClosure2(
    private val predicate: EntityFilter
) : suspend (AnalyticsUser) -> List<TimelineSection> {

    override suspend fun invoke(user: AnalyticsUser) = user.transactionMarkers().filterSections(predicate)
}
