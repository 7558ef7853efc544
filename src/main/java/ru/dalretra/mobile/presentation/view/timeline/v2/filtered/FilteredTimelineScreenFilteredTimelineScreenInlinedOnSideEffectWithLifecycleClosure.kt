/*
 * Passes an untyped effect to the wrapped suspend handler only when it is a MessageEffect; any
 * other value, including null, is ignored.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import unnamed.MessageEffect

class FilteredTimelineScreenFilteredTimelineScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (MessageEffect) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(effect: Any?) {
        if (effect is MessageEffect) {
            sideEffect(effect)
        }
    }
}
