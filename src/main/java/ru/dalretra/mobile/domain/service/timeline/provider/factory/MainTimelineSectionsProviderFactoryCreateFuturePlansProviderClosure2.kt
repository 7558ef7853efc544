/*
 * Turns a marker list into timeline sections by calling aggregateSections on an aggregator that is
 * fixed at construction.
 */
package ru.dalretra.mobile.domain.service.timeline.provider.factory

import unnamed.SectionsAggregator
import unnamed.aggregateSections

// Adapts the non-suspending aggregation to a suspend function.
internal class MainTimelineSectionsProviderFactoryCreateFuturePlansProviderClosure2(
    private val receiver: SectionsAggregator
) : suspend (List<Marker>) -> List<TimelineSection> {

    /**
     * Each call passes the marker list unchanged to that same aggregator.
     */
    override suspend fun invoke(markers: List<Marker>) = receiver.aggregateSections(markers)
}
