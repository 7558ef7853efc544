/*
 * Wires transaction search: createInteractor combines the transaction list services, analytics
 * tracker, query builder, payee searcher, background context and event bus, and createPresenter
 * ties a presenter to the stored view and scope and registers it as the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import payee.search.PayeeSearcher
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.search.SearchInteractor
import ru.dalretra.mobile.domain.interactor.search.TransactionSearchInteractor
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.presentation.presenter.search.SearchView
import ru.dalretra.mobile.presentation.presenter.search.TransactionSearchInput
import ru.dalretra.mobile.presentation.presenter.search.TransactionSearchPresenter

class TransactionSearchComponent(private val view: SearchView, private val scope: CoroutineScope) {

    fun createInteractor(
        listServiceFactory: TransactionsServices,
        analytics: AnalyticsTracker,
        searchQueryBuilder: TransactionSearch,
        payeeService: PayeeSearcher,
        backgroundContext: CoroutineContext,
        eventBus: EventBus
    ): SearchInteractor {
        return TransactionSearchInteractor(
            listServiceFactory as ru.dalretra.mobile.domain.service.transactions.TransactionListServiceFactory,
            analytics,
            searchQueryBuilder,
            payeeService,
            backgroundContext,
            eventBus
        )
    }

    fun createPresenter(interactor: SearchInteractor): TransactionSearchInput {
        return TransactionSearchPresenter(interactor, scope).apply {
            this.view = this@TransactionSearchComponent.view
            (interactor as? TransactionSearchInteractor)?.output = this
        }
    }
}
