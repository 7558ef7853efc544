/*
 * Drives the link-transaction screen: each action launches a coroutine in the given scope that
 * calls the interactor and pushes the results to the view. Every action except onClose ends by
 * passing interactor.isLinkingAvailable() to view.setLoading.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction

import delegates.weak as propertyDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.linktransaction.LinkTransactionInteractorInput
import ru.dalretra.mobile.domain.interactor.linktransaction.LinkTransactionMarker
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

class LinkTransactionPresenter(
    private val interactor: LinkTransactionInteractorInput,
    private val scope: CoroutineScope
) : LinkTransactionActions, LinkTransactionMarker {

    /**
     * Nullable, and every update uses a safe call, so results that arrive while no view is
     * attached are dropped.
     */
    var view by propertyDelegate<LinkTransactionView?>()
    private var reminderMarkerId: String? = null

    override fun onQueryChanged(reminderMarkerId: String) {
        this.reminderMarkerId = reminderMarkerId
        scope.launch {
            val unlinkedTransactions = interactor.unlinkTransaction(reminderMarkerId)
            view?.showTransactions(unlinkedTransactions)
            val suggestions = interactor.linkTransaction(reminderMarkerId)
            view?.showSuggestions(suggestions)

            // Runs only with exactly one unlinked transaction and at least one suggestion. For
            // example, one transaction and three suggestions runs this branch, but two
            // transactions do not.
            if (suggestions.isNotEmpty() && unlinkedTransactions.size == 1) {
                view?.showTransactions(interactor.selectTransaction(unlinkedTransactions.first().id))
            }

            // With one unlinked transaction and one suggestion, both branches run, the
            // transactions first.
            if (suggestions.size == 1) {
                view?.showSuggestions(interactor.searchTransactions(suggestions.first().id))
            }
            view?.setLoading(interactor.isLinkingAvailable())
        }
    }

    override fun onTransactionSelected(operation: TimelineTransaction) {
        scope.launch {
            val result = interactor.searchTransactions(operation.id)
            view?.showSuggestions(result)
            view?.setLoading(interactor.isLinkingAvailable())
        }
    }

    override fun onClose() {
        scope.launch {
            // The load's return value is not used, and the view shows its empty state only after
            // the load returns.
            interactor.loadLinkedTransactions()
            view?.showEmptyState()
        }
    }

    /**
     * Mirrors onTransactionSelected, but refreshes the transaction list through selectTransaction
     * instead of the suggestions.
     */
    override fun onTransactionDeselected(operation: TimelineTransaction) {
        scope.launch {
            val result = interactor.selectTransaction(operation.id)
            view?.showTransactions(result)
            view?.setLoading(interactor.isLinkingAvailable())
        }
    }

}
