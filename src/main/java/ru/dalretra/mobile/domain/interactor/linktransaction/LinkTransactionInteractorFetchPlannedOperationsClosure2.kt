/*
 * Looks up one reminder marker by its id and turns it into at most one timeline item for the
 * current user. It does this as a suspend function value that takes a coroutine scope it does not
 * use. A fresh managed context built on the repository supplies both the user id and the fetch,
 * and the marker's type picks which timeline item factory builds the result.
 */
package ru.dalretra.mobile.domain.interactor.linktransaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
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
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction

/**
 * Holds only the repository and the marker id; every call builds its own ManagedObjectContext, so
 * no state carries over between calls.
 */
internal class LinkTransactionInteractorFetchPlannedOperationsClosure2(
    private val repository: Repository,
    private val markerId: String
) : suspend (CoroutineScope) -> List<TimelineTransaction> {

    override suspend fun invoke(scope: CoroutineScope): List<TimelineTransaction> {
        val managedContext = ManagedObjectContext(repository)
        val userId = managedContext.user.id
        val model = Model.fromClass(ReminderMarker2::class)
        // фильтр по id для модели маркера
        val filter: BasePredicate = when (model) {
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
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // Only the first fetched marker is used; if no marker matches the id, the call returns an
        // empty list rather than failing.
        val marker = managedContext.fetch(
            FetchRequest<ReminderMarker2>(ReminderMarker2::class, filter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return emptyList()
        // The when has no else branch yet is used as a value, so these branches cover every
        // MoneyObject.Type; OUTCOME and INCOME share one factory, as do DEBT and LOAN, and each
        // factory may return null.
        val item: TimelineTransaction? = when (marker.type) {
            MoneyObject.Type.OUTCOME, MoneyObject.Type.INCOME -> TimelinePlannedTransactionItem.create(
                marker,
                userId
            )
            MoneyObject.Type.TRANSFER -> TimelinePlannedTransferItem.create(marker, userId)
            MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> TimelinePlannedDebtItem.create(
                marker,
                userId
            )
        }
        // A null item gives an empty list, so callers get zero or one element and never a null
        // entry.
        return if (item != null) listOf(item) else emptyList()
    }
}
