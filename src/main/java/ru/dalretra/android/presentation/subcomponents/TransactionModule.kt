/*
 * Sets up transaction-type suggestions. createInteractor returns a TransactionTypeInteractor typed
 * as TransactionInteractor. createPresenter builds a TransactionTypePresenter on the stored scope,
 * gives it the TransactionSuggestionsView and links the interactor's output back. It returns the
 * presenter as a TransactionTitleView.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.transaction.TransactionInteractor
import ru.dalretra.mobile.domain.interactor.transaction.TransactionTypeInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionSuggestionsView
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionTitleView
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionTypePresenter

class TransactionModule(
    private val view: TransactionSuggestionsView,
    private val scope: CoroutineScope
) {
    fun createInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext
    ): TransactionInteractor = TransactionTypeInteractor(repository, backgroundContext)

    fun createPresenter(interactor: TransactionInteractor): TransactionTitleView {
        val presenter = TransactionTypePresenter(interactor, scope)
        presenter.view = view
        // Only the concrete TransactionTypeInteractor is linked back; other TransactionInteractor
        // objects are used as given.
        if (interactor is TransactionTypeInteractor) {
            interactor.output = presenter
        }
        return presenter
    }
}
