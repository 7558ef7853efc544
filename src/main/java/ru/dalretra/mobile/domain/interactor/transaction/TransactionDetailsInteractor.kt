package ru.dalretra.mobile.domain.interactor.transaction

import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import receipt.ReceiptService
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Transaction as TableTransaction
import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either
import tags.SpreadTagService

/**
 * The transaction details over the repository: reads one transaction, saves its comment and
 * receipt code, deletes it, reads its receipt, spreads its tags over its merchant. Changes posted
 * on the event bus tell the output to load again.
 */
class TransactionDetailsInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val receiptService: ReceiptService,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    private val budgetService: BudgetService,
    private val managedObjectContext: ManagedObjectContext,
    private val spreadTagService: SpreadTagService,
    private val now: PlatformDate,
    private val makeTransferInteractor: MakeTransferInteractor2,
) : TransactionDetailsUseCase, EventListener {

    var output: TransactionDetailsOutput? = null
        set(value) {
            if (field == null && value != null) eventBus.subscribe(this)
            if (value == null) eventBus.unsubscribe(this)
            field = value
        }

    override suspend fun onEvent(event: TimelineChange) {
        output?.onTransactionChanged()
    }

    private fun find(context: ManagedObjectContext, id: String): Transaction? =
        context.fetch(FetchRequest.byId<Transaction>(id)).firstOrNull()

    override suspend fun loadDetails(id: String): TransactionDetails? = withContext(backgroundContext) {
        find(ManagedObjectContext(repository), id)?.let { TransactionDetails.of(it) }
    }

    override suspend fun saveComment(id: String, comment: String?) = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        val transaction = find(context, id) ?: return@withContext
        if (transaction.comment == comment) return@withContext
        transaction.comment = comment
        context.save()
    }

    override suspend fun delete(id: String) = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        val transaction = find(context, id) ?: return@withContext
        // The accounts get back what the live transaction took or gave, as the editor's delete does.
        TableTransaction(id).takeIf { it.state == null }?.let { Account.updateBalances(it, true, false) }
        context.delete(transaction)
        context.save()
    }

    override suspend fun attachQrCode(id: String, qrCode: String?) = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        val transaction = find(context, id) ?: return@withContext
        transaction.qrCode = qrCode
        context.save()
    }

    override suspend fun loadReceipt(qrCode: String): Either<String, Receipt> = withContext(backgroundContext) {
        receiptService.recognize(qrCode)
    }

    override suspend fun spreadingSuggestion(id: String): Pair<String, List<String>>? = withContext(backgroundContext) {
        val transaction = find(ManagedObjectContext(repository), id) ?: return@withContext null
        val merchant = transaction.merchant ?: return@withContext null
        val tags = transaction.tag.orEmpty()
        if (tags.isEmpty()) return@withContext null
        val count = spreadTagService.countToSpread(merchant.id, tags.map { it.id }, exceptId = id)
        if (count == 0) null else merchant.title to tags.map { it.title }
    }

    override suspend fun spreadTags(id: String) = withContext(backgroundContext) {
        val transaction = find(ManagedObjectContext(repository), id) ?: return@withContext
        val merchant = transaction.merchant ?: return@withContext
        spreadTagService.spread(merchant.id, transaction.tag.orEmpty().map { it.id }, exceptId = id)
        Unit
    }
}
