/*
 * Passes a new date to the interactor from a coroutine block.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.CashbackDate

/**
 * Передать изменённую дату в интерактор
 * @param date Новая дата
 */
internal class TransactionDetailsViewModelOnDateChangedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val date: CashbackDate
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The view model is not updated here.
        viewModel.interactor.changeDate(date)
    }
}
