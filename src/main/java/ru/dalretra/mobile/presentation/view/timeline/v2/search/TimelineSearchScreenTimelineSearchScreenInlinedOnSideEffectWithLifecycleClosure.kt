/*
 * Suspend callback over any value whose body does nothing, so each call returns without suspending
 * or touching sideEffect.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

class TimelineSearchScreenTimelineSearchScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (Any?) -> Unit
) : suspend (Any?) -> Unit {
    // Emitted values are ignored here.
    override suspend fun invoke(value: Any?) {
    }
}
