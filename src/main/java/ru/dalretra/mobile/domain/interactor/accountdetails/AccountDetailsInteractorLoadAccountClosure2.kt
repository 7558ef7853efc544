/*
 * Builds the full details view object for a regular account identified by an AccountId. A new
 * ManagedObjectContext fetches the Account entity through an id filter. The entity's own fields
 * and several AccountDetailsMapper results are then packed into an AccountDetailsVO. The
 * interactor is read only for its clock. A missing account is an error here, not a null result.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.model.AccountId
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

internal class AccountDetailsInteractorLoadAccountClosure2(
  private val repository: Repository,
  private val accountId: AccountId,
  private val interactor: AccountDetailsInteractor
) : suspend (CoroutineScope) -> AccountDetailsVO {

  override suspend fun invoke(scope: CoroutineScope): AccountDetailsVO {
    val context = ManagedObjectContext(repository)
    // Only the IdAccountId variant is accepted. Any other AccountId makes this cast throw
    // ClassCastException before the repository is queried.
    val id = (accountId as AccountId.IdAccountId).id
    // Builds an id filter matching the model of the requested entity class
    val model = Model.fromClass(Account::class)
    // The id goes in as a one-element list. The branch depends on the model Account maps to, and
    // unlisted models throw UnsupportedOperationException.
    val filter = when (model) {
      Model.ACCOUNT -> AccountFilter(listOf(id))
      Model.COMPANY -> CompanyFilter(listOf(id))
      Model.CONNECTION -> ConnectionFilter(listOf(id))
      Model.INSTRUMENT -> InstrumentFilter(listOf(id))
      Model.INSTRUMENT_RATE -> InstrumentRateFilter(listOf(id))
      Model.MERCHANT -> MerchantPredicate(listOf(id))
      Model.NOTIFICATION -> NotificationFilter(listOf(id))
      Model.REMINDER_MARKER -> ReminderMarkerFilter(listOf(id))
      Model.TAG -> TagFilter(listOf(id))
      Model.TRANSACTION -> TransactionFilter(listOf(id))
      Model.USER -> UserFilter(listOf(id))
      else -> throw UnsupportedOperationException("could not create filter for model $model")
    }
    // An unmatched id throws a plain Exception whose message carries the AccountId, so callers
    // never receive a partial view object.
    val account = context.fetch(
      FetchRequest(
        Account::class,
        filter,
        emptySet(),
        emptyList(),
        1,
        0
      )
    ).firstOrNull() ?: throw Exception("Account $accountId not found")
    // The balance pairs the stored account balance with the account's instrument, while available
    // and gracePeriodParams come from the mapper, the latter using the interactor's clock. Payee
    // stays null on this path, whereas the debt-details closure fills it in.
    return AccountDetailsVO(
      id = account.id,
      title = account.title,
      type = account.type,
      state = AccountDetailsMapper.mapState(account),
      companyId = account.company?.id,
      balance = Amount(account.balance, account.instrument.toData()),
      available = AccountDetailsMapper.mapBalance(account),
      payee = null,
      gracePeriodParams = AccountDetailsMapper.mapBalanceWithCurrency(account, interactor.clock)
    )
  }
}
