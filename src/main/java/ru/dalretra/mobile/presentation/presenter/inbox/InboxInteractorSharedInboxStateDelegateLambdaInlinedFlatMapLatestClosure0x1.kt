/*
 * Maps each Boolean enabled flag to a flow of inbox state, forwarding either the interactor's
 * mapped state or a single InboxStateNone.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import unnamed.InboxStateNone
import unnamed.MappedInboxFlow

class InboxInteractorSharedInboxStateDelegateLambdaInlinedFlatMapLatestClosure0x1(
    private val interactor: InboxInteractor,
) : suspend (FlowCollector<Any?>, Boolean) -> Unit {

    override suspend fun invoke(flow: FlowCollector<Any?>, isEnabled: Boolean) {
        // The call suspends until the selected flow finishes, forwarding each of its values in
        // order.
        flow.emitAll(
            if (isEnabled) {
                // Mode 1 maps the inbox state
                MappedInboxFlow(interactor.inboxService.state(), interactor, 1)
            } else {
                // When disabled, the collector sees only InboxStateNone, once.
                flowOf(InboxStateNone)
            },
        )
    }
}
