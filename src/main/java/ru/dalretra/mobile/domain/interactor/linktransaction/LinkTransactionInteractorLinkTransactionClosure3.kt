/*
 * Links an existing transaction to a reminder marker. It fetches both by id in one managed
 * context, copies planned details from the marker onto the transaction, marks a copy of the
 * transaction deleted and the marker processed, saves once, then logs an analytics event. If
 * either entity is missing, the call returns before anything is changed or saved. The coroutine
 * scope passed in is not used, and the interactor is only read for its analytics.
 */
package ru.dalretra.mobile.domain.interactor.linktransaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.maketransfer.TransferFinder
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.BasePredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserPredicate

internal class LinkTransactionInteractorLinkTransactionClosure3(
    private val repository: Repository,
    private val markerId: String,
    private val transactionId: String,
    private val interactor: LinkTransactionInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val managedContext = ManagedObjectContext(repository)
        val markerModel = Model.fromClass(ReminderMarker2::class)
        // фильтр по id для модели маркера
        val markerFilter: BasePredicate = when (markerModel) {
            Model.ACCOUNT -> AccountPredicate(listOf(markerId))
            Model.COMPANY -> CompanyPredicate(listOf(markerId))
            Model.CONNECTION -> ConnectionPredicate(listOf(markerId))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(markerId))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(markerId))
            Model.MERCHANT -> MerchantPredicate(listOf(markerId))
            Model.NOTIFICATION -> NotificationPredicate(listOf(markerId))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(markerId))
            Model.TAG -> TagPredicate(listOf(markerId))
            Model.TRANSACTION -> TransactionFilter(listOf(markerId))
            Model.USER -> UserPredicate(listOf(markerId))
            else -> throw UnsupportedOperationException("could not create filter for model $markerModel")
        }
        // No marker with markerId ends the call quietly, before the transaction is even fetched.
        val marker = managedContext.fetch(
            FetchRequest<ReminderMarker2>(ReminderMarker2::class, markerFilter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return
        val transactionModel = Model.fromClass(Transaction::class)
        // фильтр по id для модели транзакции
        val transactionFilter: BasePredicate = when (transactionModel) {
            Model.ACCOUNT -> AccountPredicate(listOf(transactionId))
            Model.COMPANY -> CompanyPredicate(listOf(transactionId))
            Model.CONNECTION -> ConnectionPredicate(listOf(transactionId))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(transactionId))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(transactionId))
            Model.MERCHANT -> MerchantPredicate(listOf(transactionId))
            Model.NOTIFICATION -> NotificationPredicate(listOf(transactionId))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(transactionId))
            Model.TAG -> TagPredicate(listOf(transactionId))
            Model.TRANSACTION -> TransactionFilter(listOf(transactionId))
            Model.USER -> UserPredicate(listOf(transactionId))
            else -> throw UnsupportedOperationException("could not create filter for model $transactionModel")
        }
        // No transaction with transactionId ends the call with nothing modified, since all edits
        // come after this point.
        val transaction = managedContext.fetch(
            FetchRequest<Transaction>(Transaction::class, transactionFilter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return
        // The copy is made before any field of transaction is changed below. It is persisted by
        // the same save and marked deleted, and its id is logged as the original transaction id.
        val transactionCopy = TransferFinder.copyTransaction(transaction, managedContext)

        transaction.reminderMarker = marker
        // For a DEBT marker, a transaction whose income and outcome accounts match and whose
        // income is positive takes the marker's outcome account and an outcome equal to its
        // income. For example, income 500 on account A with outcome account A becomes outcome 500
        // from the marker's outcome account. LOAN is the mirror case on the income side, and other
        // types change no accounts.
        if (marker.type == MoneyObject.Type.DEBT) {
            if (
                transaction.incomeAccount.id == transaction.outcomeAccount.id
                && transaction.income.signum() > 0
            ) {
                transaction.outcomeAccount = marker.outcomeAccount
                transaction.outcome = transaction.income
            }
        } else if (marker.type == MoneyObject.Type.LOAN) {
            if (
                transaction.incomeAccount.id == transaction.outcomeAccount.id
                && transaction.outcome.signum() > 0
            ) {
                transaction.incomeAccount = marker.incomeAccount
                transaction.income = transaction.outcome
            }
        }
        // Tags are taken from the marker only when the marker has some and they differ from the
        // transaction's. The check below keeps the transaction's tag when its first tag is a child
        // of the marker's first tag.
        if (transaction.tag != marker.tag && !marker.tag.isNullOrEmpty()) {
            // если в транзакции выбрана категория, ее родитель совпадает с первым тегом маркера
            // и тег не равен первому тегу маркера, тогда не заменяем категорию
            if (!transaction.tag.isNullOrEmpty()
                && transaction.getFirstTag()!!.parent?.id == marker.getFirstTag()!!.id
                && transaction.getFirstTag()!!.id != marker.getFirstTag()!!.id
            ) {
                // ничего не делаем, категорию не заменяем
            } else {
                transaction.tag = marker.tag
            }
        }
        // When the merchant comes from the marker, the payee is overwritten with the marker's too,
        // even if one was set; otherwise the next check fills only a missing payee.
        if (transaction.merchant == null && marker.merchant != null) {
            transaction.merchant = marker.merchant
            transaction.payee = marker.payee
        }
        if (transaction.payee == null && marker.payee != null) {
            transaction.payee = marker.payee
        }
        // A non-empty marker comment replaces the transaction's comment outright, while an empty
        // or null one leaves it unchanged.
        if (!marker.comment.isNullOrEmpty()) {
            transaction.comment = marker.comment
        }
        transactionCopy.state = MoneyOperation.State.DELETED
        transactionCopy.incomeBankId = null
        transactionCopy.outcomeBankId = null
        marker.state = MoneyOperation.State.PROCESSED
        // One save persists the linked transaction, the deleted copy and the processed marker
        // together; if it throws, the analytics event below is not logged.
        managedContext.save()

        interactor.analytics.logEvent(
            "tr.merge_planned",
            mapOf(
                "transaction_id" to transaction.id,
                "original_transaction_id" to transactionCopy.id,
                "reminder_marker_id" to marker.id
            )
        )
    }
}
