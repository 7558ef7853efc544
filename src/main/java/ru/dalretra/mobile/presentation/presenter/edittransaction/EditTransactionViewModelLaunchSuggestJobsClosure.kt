/*
 * Fetches tag suggestions for a data snapshot from the interactor, passing the split flag as read
 * when the closure runs, not when it is built.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope

internal class EditTransactionViewModelLaunchSuggestJobsClosure(
    private val viewModel: EditTransactionViewModel,
    private val data: EditTransactionData
) : suspend (CoroutineScope) -> List<TagSuggestion> {

    override suspend fun invoke(scope: CoroutineScope): List<TagSuggestion> =
        viewModel.interactor.suggestTags(data, viewModel.splitState.isEnabled)
}
