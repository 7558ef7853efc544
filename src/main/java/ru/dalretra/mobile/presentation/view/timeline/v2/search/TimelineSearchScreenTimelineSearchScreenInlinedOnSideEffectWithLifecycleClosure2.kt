package ru.dalretra.mobile.presentation.view.timeline.v2.search

import unnamed.MessageSideEffect

class TimelineSearchScreenTimelineSearchScreenInlinedOnSideEffectWithLifecycleClosure2(
    private val sideEffect: suspend (MessageSideEffect) -> Unit
) : suspend (Any?) -> Unit {
    // Only message side effects are passed on to the handler.
    override suspend fun invoke(p1: Any?) {
        // Values of any other type, including null, are dropped; the smart cast gives the handler
        // a typed value.
        if (p1 is MessageSideEffect) {
            sideEffect(p1)
        }
    }
}
