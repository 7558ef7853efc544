/*
 * Filters untyped effects down to ScrollEffect values and forwards only those to the wrapped
 * suspend handler; other values are dropped.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import unnamed.ScrollEffect

class FilteredTimelineScreenFilteredTimelineScreenInlinedOnSideEffectClosure(
    private val sideEffect: suspend (ScrollEffect) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(effect: Any?) {
        if (effect is ScrollEffect) {
            sideEffect(effect)
        }
    }
}
