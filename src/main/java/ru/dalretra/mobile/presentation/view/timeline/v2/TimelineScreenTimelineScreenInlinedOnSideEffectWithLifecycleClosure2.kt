/*
 * Filters untyped side effects so that only DelayedSnackbarEffect instances reach the wrapped
 * handler, smart-cast by the is-check. Any other value, null included, is ignored.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import unnamed.DelayedSnackbarEffect

class TimelineScreenTimelineScreenInlinedOnSideEffectWithLifecycleClosure2(
    private val sideEffect: suspend (DelayedSnackbarEffect) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        when (effect) {
            is DelayedSnackbarEffect -> {
                sideEffect.invoke(effect)
            }

            else -> Unit
        }
    }
}
