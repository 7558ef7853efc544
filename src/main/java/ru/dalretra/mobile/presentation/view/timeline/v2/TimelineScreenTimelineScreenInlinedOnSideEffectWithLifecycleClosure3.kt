/*
 * Accepts any effect value and completes immediately, without suspending or doing any work.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

class TimelineScreenTimelineScreenInlinedOnSideEffectWithLifecycleClosure3(
    private val sideEffect: suspend (Any?) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        // Nothing is forwarded to sideEffect.
    }
}
