/*
 * Refreshes an AccountDetailsVO in place from the stored account and reports the outcome as a pair
 * (cache changed, account deleted). Each call opens a new ManagedObjectContext, builds an id
 * filter from cache.id and fetches the first matching Account. If none is found, the cache is
 * marked DELETED and the result is (true, true). Otherwise each tracked field is compared with the
 * entity and overwritten only when it differs. Debt accounts compare only their state. The
 * interactor is read only for its clock, which the grace-period mapping uses.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import amount.Amount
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
 * Returns a pair: whether the cache was changed, and whether the account was deleted.
 */
internal class AccountDetailsInteractorUpdateCacheClosure2(
        private val repository: Repository,
        private val cache: AccountDetailsVO,
        private val interactor: AccountDetailsInteractor) : suspend (CoroutineScope) -> Pair<Boolean, Boolean> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Boolean, Boolean> {
        val managedObjectContext = ManagedObjectContext(repository)
        // id is a val on the cache, so every refresh looks up the same account.
        val id = cache.id
        // Filter selecting the object with the given id for the model of Account
        val filter: BasePredicate = when (val model = Model.fromClass(Account::class)) {
            Model.ACCOUNT -> AccountPredicate(listOf(id))
            Model.COMPANY -> CompanyPredicate(listOf(id))
            Model.CONNECTION -> ConnectionPredicate(listOf(id))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(id))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(id))
            Model.MERCHANT -> MerchantPredicate(listOf(id))
            Model.NOTIFICATION -> NotificationPredicate(listOf(id))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(id))
            Model.TAG -> TagPredicate(listOf(id))
            Model.TRANSACTION -> TransactionFilter(listOf(id))
            Model.USER -> UserPredicate(listOf(id))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        val account = managedObjectContext.fetch(FetchRequest(Account::class, filter, emptySet(), emptyList(), 1, 0)).firstOrNull()
        // A missing account is treated as deleted. Cached fields other than state keep their last
        // values.
        return if (account == null) {
            cache.state = AccountDetailsVO.State.DELETED
            Pair(true, true)
        } else {
            // hasChanges turns true if any compared field differs. Fields that match leave it
            // untouched, so an up-to-date cache yields (false, false).
            var hasChanges = false
            // For a DEBT account, title, type, company, balance, available and grace period are
            // skipped. A debt account whose title changed but whose state did not therefore yields
            // (false, false).
            if (account.type != Account.Type.DEBT) {
                if (account.title != cache.title) {
                    cache.title = account.title
                    hasChanges = true
                }
                if (account.type != cache.type) {
                    cache.type = account.type
                    hasChanges = true
                }
                // Safe calls make an account with no company compare as null, so a null cached
                // companyId counts as equal.
                if (account.company?.id != cache.companyId) {
                    cache.companyId = account.company?.id
                    hasChanges = true
                }
                // The cached balance is rebuilt when either the balance amount or the
                // currency differs, since an Amount carries both.
                if (account.balance != cache.balance.sum ||
                        account.instrument.id != cache.balance.instrument.id) {
                    // The replacement Amount pairs the entity's balance with its instrument
                    // converted by toData.
                    cache.balance = Amount(account.balance, account.instrument.toData())
                    hasChanges = true
                }
                // mapBalance is called once for the comparison and again for the assignment.
                if (AccountDetailsMapper.mapBalance(account) != cache.available) {
                    cache.available = AccountDetailsMapper.mapBalance(account)
                    hasChanges = true
                }
                // The mapping gets interactor.clock as well as the account, so it is recomputed
                // and compared on every call.
                val gracePeriodParams = AccountDetailsMapper.mapBalanceWithCurrency(account, interactor.clock)
                if (cache.gracePeriodParams != gracePeriodParams) {
                    cache.gracePeriodParams = gracePeriodParams
                    hasChanges = true
                }
            }
            // The state check runs for every account type, including DEBT, so a debt account can
            // still change state here.
            if (AccountDetailsMapper.mapState(account) != cache.state) {
                cache.state = AccountDetailsMapper.mapState(account)
                hasChanges = true
            }
            // The second value is false because the account still exists.
            Pair(hasChanges, false)
        }
    }
}
