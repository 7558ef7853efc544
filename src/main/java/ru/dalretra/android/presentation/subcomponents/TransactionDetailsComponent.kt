/*
 * Assembles the transaction details screen: createInteractor builds the interactor with its budget
 * service, date source and transfer interactor, and createPresenter binds a presenter to the
 * stored view and scope and makes it the interactor's output. The interactor must exist before the
 * presenter, since createPresenter takes it as input.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import receipt.ReceiptService
import tags.SpreadTagService
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsInteractor
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsPresenter
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionPresenter
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionView

class TransactionDetailsComponent(private val view: TransactionView, private val scope: CoroutineScope) {

    fun createInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        receiptService: ReceiptService,
        backgroundContext: CoroutineContext,
        eventBus: EventBus,
        spreadTagService: SpreadTagService,
        makeTransferInteractor: MakeTransferInteractor2
    ): TransactionDetailsUseCase {
        // One context is made per call and shared by the budget service and the interactor, so
        // both work on the same ManagedObjectContext instance; a second call creates a separate
        // one.
        val managedObjectContext = ManagedObjectContext(repository)
        return TransactionDetailsInteractor(
            repository,
            reportPreferences,
            receiptService,
            backgroundContext,
            eventBus,
            BudgetService(managedObjectContext),
            managedObjectContext,
            spreadTagService,
            PlatformDate(),
            makeTransferInteractor
        )
    }

    fun createPresenter(interactor: TransactionDetailsUseCase): TransactionPresenter {
        return TransactionDetailsPresenter(interactor, scope).apply {
            this.view = this@TransactionDetailsComponent.view
            (interactor as? TransactionDetailsInteractor)?.output = this
        }
    }
}
