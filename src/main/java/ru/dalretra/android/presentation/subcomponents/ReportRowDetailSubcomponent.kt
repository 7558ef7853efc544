/*
 * Creates the report row detail interactor and presenter and joins them. The interactor also
 * receives a transactions service factory, of the type that
 * TransactionServicesSubcomponent.createTransactionListService builds.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.ReportRowDetailInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.ReportRowDetailPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailView

class ReportRowDetailSubcomponent(
    private val view: RowDetailView,
    private val scope: CoroutineScope,
) {
    /**
     * The transactionListServiceFactory argument is passed to the interactor under the name
     * listServiceFactory, together with the repository, report preferences, background context and
     * event bus.
     */
    fun createReportRowDetailInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
        eventBus: EventBus,
        transactionListServiceFactory: TransactionsServices,
    ): RowDetailInteractor = ReportRowDetailInteractor(
        repository = repository,
        reportPreferences = reportPreferences,
        backgroundContext = backgroundContext,
        eventBus = eventBus,
        listServiceFactory = transactionListServiceFactory
    )

    /**
     * Gives the presenter the view and scope held by this class. A RowDetailInteractor that is not
     * a ReportRowDetailInteractor gets no output and raises no error.
     */
    fun createReportRowDetailPresenter(interactor: RowDetailInteractor): RowDetailPresenter = ReportRowDetailPresenter(
        interactor = interactor,
        scope = scope
    ).also {
        it.view = view
        (interactor as? ReportRowDetailInteractor)?.output = it
    }
}
