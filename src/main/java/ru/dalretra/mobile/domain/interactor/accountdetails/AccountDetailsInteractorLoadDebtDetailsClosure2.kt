/*
 * Computes the running debt between the user and one payee on a debt account, in one currency. It
 * fetches the account and the currency instrument by id. It then fetches every transaction on that
 * account whose payee name matches the normalized payee title, loading merchant, payee, date,
 * income and outcome fields with them. Each transaction that passes the user, currency and payee
 * checks adds its split difference to a Decimal total and has its id recorded. The result pairs a
 * DEBT-typed view object carrying that total with the list of counted transaction ids.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import app.budget.Instrument2
import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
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
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.normalizeTitle

internal class AccountDetailsInteractorLoadDebtDetailsClosure2(
  private val repository: Repository,
  private val payee: TransactionPayee,
  private val accountId: String,
  private val currencyId: String
) : suspend (CoroutineScope) -> Pair<AccountDetailsVO, List<String>> {

  override suspend fun invoke(scope: CoroutineScope): Pair<AccountDetailsVO, List<String>> {
  val context = ManagedObjectContext(repository)
  val userId = context.user.id
  // Transaction payee names are filtered against this normalized title, while the unnormalized
  // payee.title is kept for the returned view object.
  val title = payee.title.normalizeTitle()
  // Builds an id filter matching the model of the requested entity class
  val accountModel = Model.fromClass(Account::class)
  val accountFilter = when (accountModel) {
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
    else -> throw UnsupportedOperationException("could not create filter for model $accountModel")
  }
  // If the account is missing, !! throws NullPointerException; the instrument lookup below fails
  // the same way, and neither has a fallback.
  val account = context.fetch(
    FetchRequest(Account::class, accountFilter, emptySet(), emptyList(), 1, 0)
  ).firstOrNull()!!
  val currencyModel = Model.fromClass(Instrument2::class)
  val currencyFilter = when (currencyModel) {
    Model.ACCOUNT -> AccountFilter(listOf(currencyId))
    Model.COMPANY -> CompanyFilter(listOf(currencyId))
    Model.CONNECTION -> ConnectionFilter(listOf(currencyId))
    Model.INSTRUMENT -> InstrumentFilter(listOf(currencyId))
    Model.INSTRUMENT_RATE -> InstrumentRateFilter(listOf(currencyId))
    Model.MERCHANT -> MerchantPredicate(listOf(currencyId))
    Model.NOTIFICATION -> NotificationFilter(listOf(currencyId))
    Model.REMINDER_MARKER -> ReminderMarkerFilter(listOf(currencyId))
    Model.TAG -> TagFilter(listOf(currencyId))
    Model.TRANSACTION -> TransactionFilter(listOf(currencyId))
    Model.USER -> UserFilter(listOf(currencyId))
    else -> throw UnsupportedOperationException("could not create filter for model $currencyModel")
  }
  val currencyInfo = context.fetch(
    FetchRequest(Instrument2::class, currencyFilter, emptySet(), emptyList(), 1, 0)
  ).firstOrNull()!!
  // The filter combines the payee name with the debt account id.
  val filter = TransactionFilter(
    payeeNameFilters = listOf(title),
    accountIds = listOf(accountId)
  )
  val transactions =
    context.fetch(
      FetchRequest(
        Transaction::class,
        filter,
        setOf(
          MoneyObject.merchantProperty(),
          MoneyObject.payeeProperty(),
          MoneyOperation.date,
          MoneyObject.incomeProperty(),
          MoneyObject.incomeAccountProperty(),
          MoneyObject.outcomeProperty(),
          MoneyObject.outcomeAccountProperty()
        ),
        listOf(SortDescriptor(MoneyOperation.date, false)),
        0,
        0
      )
    )

    // The total starts at zero, so a payee with no counted transactions yields a zero Amount and
    // an empty id list.
    var balance = Decimal.ZERO
    val transactionIds = mutableListOf<String>()
    val calculationContext = CalculationContext(balanceAccounts = setOf(accountId))
    transactions.forEach { transaction ->
        val amountAccount = if (transaction.incomeAccount.type == Account.Type.DEBT) {
            transaction.outcomeAccount
        } else {
            transaction.incomeAccount
        }

        // Gets the merchant and raw payee text. A null result marks a transaction with no usable
        // payee, and the check below skips it.
        val transactionPayee =
            TransactionPayee.create(
                merchant = transaction.merchant, title = transaction.payee)

        // All three conditions must hold: the chosen account matches the current user, it uses the
        // requested currency, and a payee exists.
        if (amountAccount.matchesUserId(userId) && amountAccount.instrument.id == currencyId && transactionPayee != null) {
            // Amounts are split in the chosen account's instrument, with the debt account as the
            // only balance account in the calculation context.
            val amounts = transaction.splitAmounts(amountAccount.instrument, calculationContext)
            // The second value is subtracted from the first. For example, a pair (100, 30) adds
            // 70, and a later (0, 50) brings the total to 20.
            balance = balance.add(amounts.first.subtract(amounts.second))
            transactionIds.add(transaction.id)
        }
    }

  // The id is the debt account's id, while title and payee come from the requested payee. The
  // balance is expressed in the fetched currency, and available and companyId stay null.
  return AccountDetailsVO(
        id = accountId,
        title = payee.title,
        type = Account.Type.DEBT,
        state = AccountDetailsMapper.mapState(account),
        companyId = null,
        balance = Amount(balance, currencyInfo.toData()),
        available = null,
        payee = payee
    ) to transactionIds
  }
}
