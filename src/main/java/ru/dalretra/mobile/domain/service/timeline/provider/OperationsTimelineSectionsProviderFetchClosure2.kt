/*
 * Forwards a range, a flag and a count, in that order, to the owner's fetchImpl and returns its
 * sections unchanged.
 */
package ru.dalretra.mobile.domain.service.timeline.provider

import unnamed.Range

internal class OperationsTimelineSectionsProviderFetchClosure2(
    private val owner: OperationsTimelineSectionsProvider
) : suspend (Range, Boolean, Int) -> List<TimelineSection> {

    override suspend fun invoke(p1: Range, p2: Boolean, p3: Int) = owner.fetchImpl(p1, p2, p3)
}
