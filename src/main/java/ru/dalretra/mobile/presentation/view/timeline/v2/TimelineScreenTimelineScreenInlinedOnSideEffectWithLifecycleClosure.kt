/*
 * Filters untyped side effects so that only ScrollToTopEffect instances reach the wrapped handler,
 * smart-cast by the is-check. Any other value, null included, is ignored.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import unnamed.ScrollToTopEffect

class TimelineScreenTimelineScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (ScrollToTopEffect) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        when (effect) {
            is ScrollToTopEffect -> {
                sideEffect.invoke(effect)
            }

            else -> Unit
        }
    }
}
