/*
 * Builds the date suggestion for the collecting closure, which only stores it when it is not null.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope

internal class EditTransactionViewModelLaunchSuggestJobsClosure3(
    private val viewModel: EditTransactionViewModel,
    private val data: EditTransactionData
) : suspend (CoroutineScope) -> CashbackDate? {

    // Suggests the preceding date only when the data's date matches the interactor's current date
    override suspend fun invoke(scope: CoroutineScope): CashbackDate? {
        val hint = data.date
        var hintDate: CashbackDate? = null
        hint.let {
            val currentDate = viewModel.interactor.currentDate
            // Both sides go through shifted(0) before comparing. When they match, the hint is
            // today.shifted(-1). Any other date leaves hintDate null.
            val today = currentDate.shifted(0)
            if (it.shifted(0) == today) hintDate = today.shifted(-1)
        }
        return hintDate
    }
}
