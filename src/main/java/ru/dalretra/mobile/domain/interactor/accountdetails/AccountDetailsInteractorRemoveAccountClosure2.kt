/*
 * Deletes a single account, chosen by id, from the repository and runs as a suspend function
 * object that takes a CoroutineScope. Each call opens a new ManagedObjectContext over the
 * repository and builds an id filter for the model that Model.fromClass reports for Account. It
 * then fetches through that context and takes the first result. Delete and save run only when an
 * account was found. When no account matches, nothing is deleted or saved and the call simply
 * returns.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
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

/**
 * Implementing the suspend function type lets an instance be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected.
 */
internal class AccountDetailsInteractorRemoveAccountClosure2(
        private val repository: Repository,
        private val accountId: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val managedObjectContext = ManagedObjectContext(repository)
        // Filter selecting the object with the given id for the model of Account
        val filter: BasePredicate = when (val model = Model.fromClass(Account::class)) {
            Model.ACCOUNT -> AccountPredicate(listOf(accountId))
            Model.COMPANY -> CompanyPredicate(listOf(accountId))
            Model.CONNECTION -> ConnectionPredicate(listOf(accountId))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(accountId))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(accountId))
            Model.MERCHANT -> MerchantPredicate(listOf(accountId))
            Model.NOTIFICATION -> NotificationPredicate(listOf(accountId))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(accountId))
            Model.TAG -> TagPredicate(listOf(accountId))
            Model.TRANSACTION -> TransactionFilter(listOf(accountId))
            Model.USER -> UserPredicate(listOf(accountId))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // firstOrNull gives null when the fetch returns nothing, so the let block is skipped and
        // neither delete nor save runs.
        managedObjectContext.fetch(FetchRequest(Account::class, filter, emptySet(), emptyList(), 1, 0)).firstOrNull()?.let {
            managedObjectContext.delete(it)
            // Delete and save go through the same context that produced the fetched object.
            managedObjectContext.save()
        }
    }
}
