/*
 * Emits, as one list, the menu actions the interactor computes for the given account, where null
 * keeps its meaning.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.flow.FlowCollector

import ru.dalretra.mobile.domain.model.AccountId
import unnamed.TimelineItem

internal class TimelineV2InteractorGetSupportedMenuActionsClosure4(
    private val interactor: TimelineV2Interactor,
    private val accountId: AccountId?
) : suspend (FlowCollector<List<TimelineItem>>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<List<TimelineItem>>) {
        // The list is computed when the body runs, so each collection recomputes it.
        collector.emit(interactor.fetchSupportedMenuActions(accountId))
    }
}
