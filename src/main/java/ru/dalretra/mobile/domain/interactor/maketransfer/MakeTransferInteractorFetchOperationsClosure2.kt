/*
 * Looks up one transaction by id and returns the transfers that could pair with it, as a list of
 * TransactionVO. invoke builds a ManagedObjectContext over the repository, picks an id filter from
 * the model of Transaction, fetches the first match and hands it, with the same context, to
 * TransferFinder. The transaction's type decides which finder runs, so the fetch must finish
 * before either search starts.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.BasePredicate as ManagedObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserPredicate

/**
 * Each instance is a suspend function of a CoroutineScope, so a caller can run it as a coroutine
 * body; invoke never reads the scope argument.
 */
internal class MakeTransferInteractorFetchOperationsClosure2(
    private val repository: Repository,
    private val transactionId: String
) : suspend (CoroutineScope) -> List<TransactionVO> {

    override suspend fun invoke(scope: CoroutineScope): List<TransactionVO> {
        val context = ManagedObjectContext(repository)
        // The model picks the filter class below; a model with no branch throws
        // UnsupportedOperationException before anything is fetched.
        val model = Model.fromClass(Transaction::class)
        // Filter that selects the object of this model by its id
        val transactionFilter: ManagedObjectPredicate = when (model) {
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
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // firstOrNull keeps only the first match, so an unknown id gives an empty list rather than
        // an error.
        val transaction = context.fetch(
            FetchRequest(Transaction::class, transactionFilter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return emptyList()
        // Income and debt transactions are matched against outcome-side transfers, and every other
        // type against income-side ones.
        return when (transaction.type) {
            MoneyObject.Type.INCOME, MoneyObject.Type.DEBT -> TransferFinder.findOutcomeTransfers(context, transaction)
            else -> TransferFinder.findIncomeTransfers(context, transaction)
        }
    }
}
