/*
 * Suspend block that, if the caption flag is true, sets it back to false after a 2000 ms delay.
 */
package ru.dalretra.mobile.presentation.view.plan.budget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.n95

internal class PlanBudgetScreenSectionHeaderClosure4x1(
    private val scope: CoroutineScope,
    private val showCaption: n95<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(effectScope: CoroutineScope) {
        // The timer is launched in the stored scope rather than effectScope, so invoke returns at
        // once while the delay runs.
        if (showCaption.value) {
            // Hide the caption again after two seconds
            scope.launch {
                delay(2000L)
                showCaption.value = false
            }
        }
    }
}
