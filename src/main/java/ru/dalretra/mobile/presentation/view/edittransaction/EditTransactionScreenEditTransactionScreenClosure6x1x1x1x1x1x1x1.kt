/*
 * Tells the presenter which type was picked, waits, then writes false into the visibility state
 * this closure was built with.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionViewState
import unnamed.ChartRadiusState
import unnamed.EditTransactionListener

// Selects the transaction type, then hides the type switcher after a short delay.
internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x1x1x1x1x1(
    private val listener: EditTransactionListener,
    private val type: EditTransactionViewState.TransactionType,
    private val isTypeSwitcherVisible: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The listener is cast to EditTransactionPresenter, so any other listener implementation
     * throws ClassCastException here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (listener as EditTransactionPresenter).selectType(type)
        // delay is cancellable, so if the scope is cancelled during these 150 ms the switcher
        // stays visible.
        delay(150)
        isTypeSwitcherVisible.value = false
    }
}
