/*
 * Forwards only FeedbackEffect values to the wrapped handler. Every other value, null included,
 * falls to the else branch and is dropped.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import unnamed.FeedbackEffect

class TimelineScreenTimelineScreenInlinedOnSideEffectWithLifecycleClosure4(
    private val sideEffect: suspend (FeedbackEffect) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        when (effect) {
            is FeedbackEffect -> sideEffect.invoke(effect)

            else -> Unit
        }
    }
}
