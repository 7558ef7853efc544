/*
 * Collects balance changes per account, keyed by transaction date. addTransaction and
 * addReverseTransaction turn a MoneyOperation into a BalanceChange for its income or outcome side,
 * converting the amount to the main currency. addChange stores it in that account's
 * ChangeTimeline, and sumChanges totals a date range until clear drops all state.
 */
package ru.dalretra.mobile.domain.service.balance

import app.budget.Instrument2
import navigable.ChangeTimeline
import range.DateRange
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.Decimal

/**
 * currency is the main currency every amount is converted to; userId decides which debt amounts
 * count as private.
 */
internal class BalanceCalculator(private val userId: String, private val currency: Instrument2, indexProvider: () -> ChangeTimeline) {
    private val changes = HashMap<AccountId, ChangeTimeline>()

    /**
     * getOrPut calls this only the first time a change is stored for an account.
     */
    private val indexProvider: () -> ChangeTimeline = indexProvider

    fun addChange(
        accountId: AccountId,
        date: TransactionDate,
        change: BalanceChange
    ) {
        val accountChanges = changes.getOrPut(accountId, indexProvider)
        var newChanges = change
        // Entries are read back as BalanceChange; null means this date has no change yet, so the
        // new one is stored as is.
        val previousChanges = accountChanges[date] as BalanceChange?
        if (previousChanges != null) {
            // Same-date changes merge: income 10 then income 5 leaves one entry with income 15.
            newChanges = change + previousChanges
        }
        accountChanges[date] = newChanges
    }

    fun clear() {
        changes.clear()
    }

    val accountIds: Set<AccountId>
        get() = changes.keys

    /**
     * Sums entries from range.start to range.end, with start flagged true and end flagged false.
     * An unknown account or empty range gives an all-zero BalanceChange.
     */
    fun sumChanges(
        accountId: AccountId,
        range: DateRange<TransactionDate>
    ): BalanceChange = changes[accountId]
        ?.getEntries(range.start, true, range.end, false)
        ?.map { it.value as BalanceChange }
        ?.reduceOrNull { acc, item -> acc + item }
        ?: BalanceChange()

    fun addTransaction(transaction: MoneyOperation) {
        // A DEBT income account is keyed by a PayeeId built from merchant or payee, the outcome
        // instrument and the debt account, using the outcome amount. Any other account uses its
        // own id and the income amount. The !! throws if no payee is created.
        val (accountId, amount, instrument) = when (transaction.incomeAccount.type) {
            Account.Type.DEBT -> Triple(
                AccountId.PayeeId(
                    TransactionPayee.create(transaction.merchant, transaction.payee, TransactionPayee.Type.Person)!!,
                    transaction.outcomeAccount.instrument.id,
                    transaction.incomeAccount.id
                ),
                transaction.outcome,
                transaction.outcomeAccount.instrument
            )
            else -> Triple(
                AccountId.IdAccountId(transaction.incomeAccount.id),
                transaction.income,
                transaction.incomeAccount.instrument
            )
        }
        val amountInMainCurrency = convert(currency, amount, instrument, transaction.date)
        // Only debt transfers from an account matching userId are private: lending 50 from the
        // user's account gives privateIncome 50.
        val (privateAmount, privateAmountInMainCurrency) =
            if (transaction.incomeAccount.type == Account.Type.DEBT && transaction.outcomeAccount.matchesUserId(userId)) {
                amount to amountInMainCurrency
            } else {
                Decimal.zero to Decimal.zero
            }
        addChange(
            accountId = accountId,
            date = transaction.toRecord(),
            change = BalanceChange(
                income = amount,
                incomeInMainCurrency = amountInMainCurrency,
                privateIncome = privateAmount,
                privateIncomeInMainCurrency = privateAmountInMainCurrency
            )
        )
    }

    fun addReverseTransaction(transaction: MoneyOperation) {
        // Mirrors addTransaction for the outcome side, recording the amount as outcome and keying
        // a DEBT account by the income side's instrument.
        val (accountId, amount, instrument) = when (transaction.outcomeAccount.type) {
            Account.Type.DEBT -> Triple(
                AccountId.PayeeId(
                    TransactionPayee.create(transaction.merchant, transaction.payee, TransactionPayee.Type.Person)!!,
                    transaction.incomeAccount.instrument.id,
                    transaction.outcomeAccount.id
                ),
                transaction.income,
                transaction.incomeAccount.instrument
            )
            else -> Triple(
                AccountId.IdAccountId(transaction.outcomeAccount.id),
                transaction.outcome,
                transaction.outcomeAccount.instrument
            )
        }
        val amountInMainCurrency = convert(currency, amount, instrument, transaction.date)
        val (privateAmount, privateAmountInMainCurrency) =
            if (transaction.outcomeAccount.type == Account.Type.DEBT && transaction.incomeAccount.matchesUserId(userId)) {
                amount to amountInMainCurrency
            } else {
                Decimal.zero to Decimal.zero
            }
        addChange(
            accountId = accountId,
            date = transaction.toRecord(),
            change = BalanceChange(
                outcome = amount,
                outcomeInMainCurrency = amountInMainCurrency,
                privateOutcome = privateAmount,
                privateOutcomeInMainCurrency = privateAmountInMainCurrency
            )
        )
    }
}
