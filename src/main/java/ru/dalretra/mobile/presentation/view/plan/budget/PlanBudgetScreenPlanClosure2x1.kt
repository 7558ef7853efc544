/*
 * Suspend block that, when invoked, sets planText's value to the result of amount.copy().
 */
package ru.dalretra.mobile.presentation.view.plan.budget

import kotlinx.coroutines.CoroutineScope
import unnamed.AmountInfo
import unnamed.ValueHolder
import unnamed.n95

internal class PlanBudgetScreenPlanClosure2x1(
    private val amount: ValueHolder<AmountInfo>,
    private val planText: n95<ValueHolder<AmountInfo>>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs to completion without suspending.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        planText.value = amount.copy()
    }
}
