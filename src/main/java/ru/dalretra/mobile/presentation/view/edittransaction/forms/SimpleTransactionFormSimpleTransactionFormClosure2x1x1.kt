/*
 * Suspend block that copies the form's split items into the animation state; when the form has no
 * split it returns without touching the state, which keeps its earlier list.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.SplitItem
import unnamed.TransactionForm

class SimpleTransactionFormSimpleTransactionFormClosure2x1x1(
    private val form: TransactionForm,
    private val splitItemsForAnimation: ChartRadiusState<List<SplitItem>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        form.split?.let {
            splitItemsForAnimation.value = it.items
        }
    }
}
