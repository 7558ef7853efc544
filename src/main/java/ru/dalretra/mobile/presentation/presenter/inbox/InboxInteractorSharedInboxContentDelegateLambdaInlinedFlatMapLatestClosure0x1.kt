/*
 * Maps each Boolean enabled flag to a flow of inbox content, forwarding either the interactor's
 * mapped content or a single InboxContentNone.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import unnamed.InboxContentNone
import unnamed.MappedInboxFlow

class InboxInteractorSharedInboxContentDelegateLambdaInlinedFlatMapLatestClosure0x1(
    private val interactor: InboxInteractor,
) : suspend (FlowCollector<Any?>, Boolean) -> Unit {

    override suspend fun invoke(flow: FlowCollector<Any?>, isEnabled: Boolean) {
        // The call suspends until the chosen inner flow completes, so every item it yields reaches
        // the collector before this returns.
        flow.emitAll(
            if (isEnabled) {
                // Mode 0 maps the inbox content
                MappedInboxFlow(interactor.inboxService.content(), interactor, 0)
            } else {
                // When disabled, the collector gets exactly one InboxContentNone value and nothing
                // else.
                flowOf(InboxContentNone)
            },
        )
    }
}
