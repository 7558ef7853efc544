/*
 * Marks one account as included in the balance. It builds an id predicate, fetches the matching
 * Account entity through a fresh ManagedObjectContext, sets isInBalance to true and saves the
 * context.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import predicate.Predicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserPredicate

internal class BalanceSettingsInteractorIncludeAccountInBalanceClosure2(
    private val repository: Repository,
    private val account: BalanceAccountsVO.Account
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = ManagedObjectContext(repository)
        // The VO's id is the key that links the view object to its stored Account entity.
        val id = account.id
        // Model.fromClass(Account::class) is fixed, so only the ACCOUNT branch can match; the other
        // branches and the throw are unreachable for this entity.
        val model = Model.fromClass(Account::class)
        // filter by id for the model of the fetched entity
        val predicate: Predicate = when (model) {
            // Each branch wraps the single id in a one-element list.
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
        // The request targets Account with the id predicate. Only the first result is used below,
        // so any further matches stay untouched.
        val request = FetchRequest(
            Account::class,
            predicate,
            emptySet(),
            emptyList(),
            1,
            0
        )
        // If no Account has this id, the result is null, the assignment is skipped and nothing is
        // changed.
        val accountEntity = context.fetch(request).firstOrNull() as Account?
        accountEntity?.isInBalance = true
        // save is called whether or not an account was found, and it always comes after the flag
        // is set.
        context.save()
    }
}
