/*
 * Awaits the tag, payee and date suggestion jobs started earlier, stores the date and payee
 * results on the view model, then publishes one update with every result. A null job gives a null
 * result for its suggestion.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class EditTransactionViewModelCollectSuggestResultsClosure(
    private val currentTagsJob: Deferred<List<TagSuggestion>>?,
    private val currentPayeeJob: Deferred<Merchant2?>?,
    private val currentDateJob: Deferred<CashbackDate?>?,
    private val viewModel: EditTransactionViewModel,
    private val requestPayee: Boolean,
    private val requestDate: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val tagSuggestions = currentTagsJob?.await()
        val payeeSuggestion = currentPayeeJob?.await()
        val dateSuggestion = currentDateJob?.await()
        // A null date suggestion keeps the existing cashbackDate.
        if (dateSuggestion != null) {
            viewModel.cashbackDate = dateSuggestion
        }

        // A disabled payee is cleared whatever requestPayee says; an enabled but unrequested payee
        // is left unchanged.
        if (!viewModel.payeeEnabled) {
            viewModel.payee = null
        } else if (requestPayee) {
            viewModel.payee = payeeSuggestion
        }
        viewModel.publish(SuggestResultsUpdate(viewModel = viewModel, tagSuggestions = tagSuggestions, dateSuggestion = dateSuggestion, requestPayee = requestPayee, requestDate = requestDate))
    }
}
