/*
 * Computes account balances on any date from cached per-account balance snapshots, and derives
 * dashboard totals from them. `calculateBalances` first seeds the snapshots from current account
 * balances through `buildBalances` and `addBalance`. It then picks the stored snapshot date
 * nearest the query and shifts each snapshot to the requested date with `moveBalance`, which sums
 * transaction changes held in the shared calculator. `calculateTotals` then feeds the resulting
 * balances, plus available credit limits, into the static `sum`. The snapshots, the calculator and
 * the account filter are instance state, so one instance keeps accumulating cached dates across
 * calls.
 */
package ru.dalretra.mobile.domain.service.balance

import amount.Amount
import app.budget.Instrument2
import kotlin.math.absoluteValue
import navigable.ChangeTimeline
import range.DateRange
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.shift
import ru.dalretra.mobile.domain.model.toTransactionDate
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.range.index.BinarySearchListIndex
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isPositive

/**
 * `accountIds` null means every account; an empty set makes `buildBalances` return nothing, so
 * every query then yields an empty set. `now` is the fallback date for currency conversion when a
 * balance has no date.
 */
open class BalanceService(
        val context: ManagedObjectContext,
        private val accountIds: Set<String>?, private val now: PlatformDate) {
    private val user by lazy { context.user }
    /**
     * One snapshot timeline per account, keyed by date, holding the balance at that date; filled
     * only through `addBalance`.
     */
    private val indexes = HashMap<AccountId, ChangeTimeline>()
    /**
     * Shared by `applyTransaction` and `moveBalance`, so transactions applied earlier affect every
     * later balance shift.
     */
    private val calculator by lazy { createCalculator() }
    /**
     * Sentinel key for snapshots without a date, such as the current balances from
     * `buildBalances`; `calculateBalances` maps it back to a null date.
     */
    private val minDate = TransactionDate.MAX

    fun getBalances(onDate: PlatformDate): Set<AccountBalance> {
        val date = onDate
        return calculateBalances(date.toTransactionDate())
    }

    private fun createCalculator() = BalanceCalculator(
            user.id,
            user.currency,
            { BinarySearchListIndex() })

    /**
     * Returns total balance, the sum of positive non-debt balances, and that sum plus unused
     * credit, all in the user's currency.
     */
    fun calculateTotals(date: TransactionDate?): Triple<Amount<Instrument2.Data>, Amount<Instrument2.Data>, Amount<Instrument2.Data>?> {
        val balances = ArrayList<AccountBalanceItem>()
        var balanceArray: Set<AccountBalance> = calculateBalances(date)
        for (balance in balanceArray) {
            // Payee-based balances belong to a debt account, so the account row is looked up by
            // `debtAccountId`.
            val accountId = when (balance.accountId) {
                is AccountId.IdAccountId -> (balance.accountId as AccountId.IdAccountId).id
                is AccountId.PayeeId -> (balance.accountId as AccountId.PayeeId).debtAccountId
            }
            val account = context.getObject(ManagedObjectId(Model.ACCOUNT, accountId)) as Account
            val availableBalanceInMainCurrency = if (
                    (account.type == Account.Type.CARD || account.type == Account.Type.CHECKING)
                    && account.creditLimit.isPositive()) {
                // Available credit is limit plus balance, floored at zero: limit 1000 and balance
                // -300 give 700; balance -1200 gives -200, which is clamped to 0.
                var availableLimit = account.creditLimit.add(balance.balance)
                if (availableLimit.signum() < 0) {
                    availableLimit = Decimal.ZERO
                }
                val mainCurrency = user.currency
                val accountCurrency = balance.getInstrument(context)
                // The limit is in account currency, so it is converted on the requested date, or
                // on `now` when the date is null.
                convert(mainCurrency, availableLimit, accountCurrency, date?.date ?: now)
            } else {
                null
            }
            balances.add(AccountBalanceItem(
                    isDebt = account.type == Account.Type.DEBT,
                    isInBalance = account.isInBalance,
                    balanceInMainCurrency = balance.balanceInMainCurrency,
                    availableInMainCurrency = availableBalanceInMainCurrency))
        }
        return sum(balances, user.currency.toData())
    }

    fun calculateBalances(date: TransactionDate?): Set<AccountBalance> {
        val queryDate = date ?: minDate
        // Snapshots are (re)built when none exist or none lies at or after the query date; built
        // snapshots sit at the sentinel key, so afterwards a ceiling entry exists.
        if (indexes.isEmpty() || indexes.values.all { it.ceilingEntry(queryDate) == null }) {
            buildBalances().forEach { addBalance(it) }
        }
        if (indexes.isEmpty()) {
            return emptySet()
        }
        // Takes the floor key from the first timeline that has one, so one account's dates stand
        // in for all; the accounts share dates because `addBalance` writes each batch at a single
        // date.
        val indexBefore = indexes.values.asSequence().mapNotNull { it.floorEntry(queryDate)?.key as TransactionDate? }.firstOrNull()
        // Throws when no timeline has any key at or after the query date.
        val indexAfter = indexes.values.asSequence().mapNotNull { it.ceilingEntry(queryDate)?.key as TransactionDate? }.firstOrNull()
                ?: throw NoSuchElementException("No element of the map was transformed to a non-null value.")
        // With no snapshot at or before the query, the transactions between the query date and the
        // next snapshot are loaded into the calculator, so `moveBalance` can sum them; a sentinel
        // end becomes an open range.
        if (indexBefore == null && indexAfter > queryDate) {
            val range = DateRange(queryDate, if (indexAfter == minDate) null else indexAfter)
            filterTransactionsInRange(range).forEach { applyTransaction(it) }
        }
        // Ties go to the later snapshot: with snapshots at 10 and 30 and a query at 20, both are
        // 10 away, so 30 is used.
        val closestDate = when {
            indexBefore == null || queryDate.millis.minus(indexBefore.millis).absoluteValue
                    >= queryDate.millis.minus(indexAfter.millis).absoluteValue -> indexAfter
            else -> indexBefore
        }
        val closestBalances = ArrayList<AccountBalance>().apply {
            indexes.forEach {
                // Relies on every timeline holding an entry at `closestDate`; a missing entry
                // makes the cast fail.
                val balanceChange = it.value[closestDate] as BalanceChange
                add(AccountBalance(
                        accountId = it.key,
                        date = closestDate,
                        balance = balanceChange.income,
                        balanceInMainCurrency = balanceChange.incomeInMainCurrency,
                        privateBalance = balanceChange.privateIncome,
                        privateBalanceInMainCurrency = balanceChange.privateIncomeInMainCurrency))
            }
        }
        return ArrayList<AccountBalance>()
                .apply {
                    closestBalances.forEach {
                        // A query on the sentinel is passed on as a null date, so balances built
                        // without a date are returned unchanged.
                        add(moveBalance(it, if (queryDate == minDate) null else queryDate))
                    }
                }
                .apply {
                    // The shifted balances are stored as new snapshots, so later queries near this
                    // date can start from them.
                    forEach { addBalance(it) }
                }
                .toSet()
    }

    fun moveBalance(balance: AccountBalance, date: TransactionDate?): AccountBalance {
        if (date == balance.date) {
            return balance
        }
        // Counts as positive when the target date is not after the snapshot date, or when the
        // snapshot has no date; a null target is never positive.
        val positiveDirection = date != null && (balance.date == null || date <= balance.date)
        // In the positive case the changes between the target and snapshot dates are added;
        // otherwise those from the snapshot to the target are subtracted.
        val sum = calculator.sumChanges(
                balance.accountId,
                when {
                    positiveDirection -> DateRange(date, balance.date)
                    else -> DateRange(balance.date, date)
                })
        return when {
            positiveDirection -> balance.addChange(sum)
            else -> balance.subtractChange(sum)
        }.copy(date = date).let { convertAmounts(it) }
    }

    fun addBalance(balance: AccountBalance) {
        val accountId = when (balance.accountId) {
            is AccountId.IdAccountId -> (balance.accountId as AccountId.IdAccountId).id
            is AccountId.PayeeId -> (balance.accountId as AccountId.PayeeId).debtAccountId
        }
        // Balances of accounts outside the filter are dropped silently.
        if (accountIds == null || accountIds.contains(accountId)) {
            val index = indexes.getOrPut(balance.accountId, { BinarySearchListIndex() })
            // A null date is stored under the sentinel key.
            index.put(balance.date ?: minDate, BalanceChange(
                    income = balance.balance,
                    incomeInMainCurrency = balance.balanceInMainCurrency,
                    privateIncome = balance.privateBalance,
                    privateIncomeInMainCurrency = balance.privateBalanceInMainCurrency))
        }
    }

    /**
     * Income and outcome sides are filtered separately, so a transfer between an allowed and an
     * excluded account contributes only its allowed side.
     */
    fun applyTransaction(transaction: MoneyOperation) {
        if (accountIds == null || accountIds.contains(transaction.incomeAccount.id)) {
            calculator.addTransaction(transaction)
        }
        if (accountIds == null || accountIds.contains(transaction.outcomeAccount.id)) {
            calculator.addReverseTransaction(transaction)
        }
    }

    private fun convertAmounts(balance: AccountBalance): AccountBalance {
        // Rates are taken on the balance's own date, or on `now` when it has none.
        val date = balance.date?.date ?: now
        val mainCurrency = user.currency
        val accountCurrency = balance.getInstrument(context)
        val convertedAmount = convert(mainCurrency, balance.balance, accountCurrency, date)
        val convertedPrivateAmount = convert(mainCurrency, balance.privateBalance, accountCurrency, date)
        return balance.copy(
                balanceInMainCurrency = convertedAmount,
                privateBalanceInMainCurrency = convertedPrivateAmount)
    }

    private fun buildBalances(): List<AccountBalance> {
        if (accountIds?.isEmpty() ?: false) {
            return emptyList()
        }
        val accounts = loadAccounts()
        val balances = ArrayList<List<AccountBalance>>()
        for (account in accounts) {
            // Debt accounts get their own calculator; their balances come only from their
            // transactions, not from a stored balance.
            val debtBalances = if (account.type == Account.Type.DEBT) {
                val debtCalculator = createCalculator()
                for (transaction in loadAccountTransactions(account.id)) {
                    // Compares DEBT against the income side first, so a transaction whose income
                    // account is a debt account is added forward even if the outcome account is
                    // also a debt account.
                    when (Account.Type.DEBT) {
                        transaction.incomeAccount.type -> debtCalculator.addTransaction(transaction)
                        transaction.outcomeAccount.type -> debtCalculator.addReverseTransaction(transaction)
                        else -> {
                            // intentionally blank
                        }
                    }
                }
                val accountIds = debtCalculator.accountIds
                // Each party found by the debt calculator gets a balance equal to zero minus its
                // total changes over an unbounded range.
                accountIds.map {
                        AccountBalance(it, null, Decimal.ZERO).subtractChange(debtCalculator.sumChanges(it, DateRange(null, null))) }
            } else {
                // Other accounts use their stored balance as an undated snapshot.
                listOf(AccountBalance(AccountId.IdAccountId(account.id), null, account.balance))
            }
            balances.add(debtBalances)
        }
        return ArrayList<AccountBalance>().apply {
            balances.forEach { addAll(it) }
        }.map { convertAmounts(it) }
    }

    /**
     * Fetches accounts matching the filter, or all accounts when the filter is null; overridable,
     * for example by subclasses.
     */
    protected open fun loadAccounts(): List<Account> {
        return context.fetch(FetchRequest<Account>(
                predicate = accountIds?.let { AccountPredicate(ids = it) },
                propertiesToFetch = setOf(
                        Account.typeAccessor,
                        Account.instrumentAccessor
                )))
    }

    private fun loadAccountTransactions(accountId: String): List<Transaction> {
        return context.fetch(FetchRequest<Transaction>(predicate = TransactionFilter2(accountIds = listOf(accountId))))
    }

    /**
     * Transaction lookup by date range within the filtered accounts; overridable.
     */
    protected open fun queryTransactions(dates: DateRange<PlatformDate>): List<Transaction> {
        return context.fetch(FetchRequest<Transaction>(predicate = TransactionFilter2(date = dates, accountIds = accountIds)))
    }

    /**
     * Widens the requested range with `shift`, queries transactions by plain dates, then narrows
     * the result back to the original range.
     */
    private fun filterTransactionsInRange(range: DateRange<TransactionDate>) =
            DateRange(
                    start = range.start?.shift(),
                    end = range.end?.let {
                        // An end that `shift` leaves unchanged is kept; otherwise the end moves by
                        // `shift(1)`.
                        if (it.shift() == it) {
                            it
                        } else {
                            it.shift(1)
                        }
                    })
                    .let {
                        queryTransactions(
                                DateRange(
                                        start = it.start?.date,
                                        end = it.end?.date)
                        ).let { transactions: List<Transaction> ->
                            // Day-aligned query may include extra transactions; keep only those in the requested range
                            when {
                                // No filtering is needed when widening left the range unchanged.
                                it != range -> transactions.filter { range.contains(it.toRecord()) }
                                else -> transactions
                            }
                        }
                    }

    companion object {

        /**
         * Totals in-balance accounts only. Example: A with balance 100 and available 500 gives
         * unused 400; B with balance -50 has no limit. Income is 50, the positive sum is 100, and
         * the limit total is 400 + 100 = 500.
         */
        fun sum(
                accounts: List<AccountBalanceItem>,
                defaultCurrency: Instrument2.Data
        ): Triple<Amount<Instrument2.Data>, Amount<Instrument2.Data>, Amount<Instrument2.Data>?> {
            var incomeSum = Decimal.ZERO
            var balanceSum = Decimal.ZERO
            // Stays null unless some account has an available limit, so the third result is null
            // then.
            var incomeWithAvailableLimitSum: Decimal? = null
            accounts.forEach { account ->
                if (account.isInBalance) {
                    incomeSum = incomeSum.add(account.balanceInMainCurrency)
                    if (account.balanceInMainCurrency.signum() > 0 && !account.isDebt) {
                        balanceSum = balanceSum.add(account.balanceInMainCurrency)
                    }
                    account.availableInMainCurrency?.run {
                        // Unused credit is available minus the positive part of the balance;
                        // negative balances subtract nothing.
                        val maxUnused = subtract(
                                if (account.balanceInMainCurrency.signum() > 0) {
                                    account.balanceInMainCurrency
                                } else {
                                    Decimal.ZERO
                                })
                        incomeWithAvailableLimitSum = incomeWithAvailableLimitSum?.add(maxUnused)
                                ?: maxUnused
                    }
                }
            }
            // The positive balances are added once, after all accounts, and only when some account
            // had a limit.
            incomeWithAvailableLimitSum = incomeWithAvailableLimitSum?.add(balanceSum)
            return Triple(
                    Amount(incomeSum, defaultCurrency),
                    Amount(balanceSum, defaultCurrency),
                    incomeWithAvailableLimitSum?.let { Amount(it, defaultCurrency) })
        }
    }
}
