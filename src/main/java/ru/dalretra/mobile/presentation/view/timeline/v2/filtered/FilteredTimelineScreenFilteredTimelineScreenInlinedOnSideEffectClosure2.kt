/*
 * Takes a suspend handler for any effect value; invoke returns at once without acting on the
 * effect.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

class FilteredTimelineScreenFilteredTimelineScreenInlinedOnSideEffectClosure2(
    private val sideEffect: suspend (Any?) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(effect: Any?) {
    }
}
