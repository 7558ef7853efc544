/*
 * Emits the balance visibility mode read from the interactor's settings, once per run, as a flow
 * body.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.flow.FlowCollector

import ru.dalretra.mobile.domain.eventbus.BalanceVisibilityMode

import unnamed.balanceVisibilityMode

internal class TimelineV2InteractorGetBalanceVisibilityModeClosure2(
    private val interactor: TimelineV2Interactor
) : suspend (FlowCollector<BalanceVisibilityMode>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<BalanceVisibilityMode>) {
        // The setting is read each time the closure runs, so each collection sees its current
        // value.
        val mode = interactor.settings.balanceVisibilityMode()
        collector.emit(mode)
    }
}
