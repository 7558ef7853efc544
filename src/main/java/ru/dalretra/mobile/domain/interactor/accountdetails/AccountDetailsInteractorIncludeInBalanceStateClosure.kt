/*
 * Loads one account by id and, if it is not yet counted in the balance, turns its isInBalance flag
 * on and saves before returning the account's mapped state. The closure is a suspend function of a
 * CoroutineScope, so callers run it like a lambda. A fresh ManagedObjectContext is made for each
 * call, and the fetch, the flag change and the save all go through that one context. When no
 * account matches the id, nothing is written and the result is null.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentRateFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class AccountDetailsInteractorIncludeInBalanceStateClosure(
    private val repository: Repository,
    private val accountId: String
) : suspend (CoroutineScope) -> AccountDetailsVO.State? {

    override suspend fun invoke(scope: CoroutineScope): AccountDetailsVO.State? = ManagedObjectContext(repository).let { context ->
        // Builds an id filter matching the model of the requested entity class
        val model = Model.fromClass(Account::class)
        // The id is wrapped in a one-element list, and only the branch for whatever
        // Model.fromClass returns for Account is taken. A model not listed makes the call throw
        // UnsupportedOperationException before anything is fetched.
        val filter = when (model) {
            Model.ACCOUNT -> AccountFilter(listOf(accountId))
            Model.COMPANY -> CompanyFilter(listOf(accountId))
            Model.CONNECTION -> ConnectionFilter(listOf(accountId))
            Model.INSTRUMENT -> InstrumentFilter(listOf(accountId))
            Model.INSTRUMENT_RATE -> InstrumentRateFilter(listOf(accountId))
            Model.MERCHANT -> MerchantPredicate(listOf(accountId))
            Model.NOTIFICATION -> NotificationFilter(listOf(accountId))
            Model.REMINDER_MARKER -> ReminderMarkerFilter(listOf(accountId))
            Model.TAG -> TagFilter(listOf(accountId))
            Model.TRANSACTION -> TransactionFilter(listOf(accountId))
            Model.USER -> UserFilter(listOf(accountId))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // If several rows match, firstOrNull keeps the first one. An empty result short-circuits
        // the ?.let, so the closure returns null.
        context.fetch(
            FetchRequest(
                Account::class,
                filter,
                emptySet(),
                emptyList(),
                1,
                0
            )
        ).firstOrNull()?.let { account ->
            if (!account.isInBalance) {
                // The save runs only when the flag actually flips, so a later call on the same
                // account finds it set and skips the write.
                account.isInBalance = true
                context.save()
            }
            // Mapping happens after the assignment, so the state is built from the updated entity.
            AccountDetailsMapper.mapState(account)
        }
    }
}
