/*
 * Suspend block that copies the checked parameter into the isChecked state.
 */
package ru.dalretra.mobile.presentation.view.plan.budget

import kotlinx.coroutines.CoroutineScope
import unnamed.n95

internal class PlanBudgetScreenZeroCategoriesSwitchClosure2x1(
    private val checked: Boolean,
    private val isChecked: n95<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Writes only on a mismatch, so an equal value leaves the state untouched.
        if (checked != isChecked.value) {
            isChecked.value = checked
        }
    }
}
