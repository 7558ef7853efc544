/*
 * Presenter that, on showTitle, records the requested transaction id and loads suggestions for it
 * in the given scope. It then passes them to the current view only if no newer id was requested
 * meanwhile.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.transaction.TransactionInteractor
import ru.dalretra.mobile.domain.interactor.transaction.TransactionTypeInput
import delegates.weak as delegate

internal class TransactionTypePresenter(
    private val interactor: TransactionInteractor,
    private val scope: CoroutineScope
) : TransactionTitleView, TransactionTypeInput {
    private var transactionId: String? = null

    override fun showTitle(transactionId: String) {
        this.transactionId = transactionId
        scope.launch {
            val suggestions = interactor.fetchSuggestions(transactionId)
            // Drops stale results: if showTitle("b") runs while "a" is still loading, the "a"
            // suggestions arrive with transactionId already "b" and are discarded.
            if (this@TransactionTypePresenter.transactionId == transactionId) {
                view?.showSuggestions(suggestions)
            }
        }
    }

    var view by delegate<TransactionSuggestionsView?>()
}
