/*
 * Computes income and outcome totals for the transactions matching an operation predicate plus an
 * optional extra filter. It also works out the period shown in the summary header. calculate may
 * close an open date range and fetches only amount, account and date properties. It then chooses
 * the accounts whose movements count and sums each transaction's split amounts. The result holds
 * the totals, the nonzero per-transaction sums, the period, and the caller's predicate with its
 * account ids replaced by the chosen ones.
 */
package ru.dalretra.mobile.domain.service.transactions

import predicate.Predicate
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.domain.service.transactions.model.TransactionTotals
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero as isNonZero
import summary.SummaryHeaderHolder

object TransactionQuery {
    fun create(
        context: ManagedObjectContext,
        operationPredicate: OperationPredicate,
        filter: Predicate?,
        date: PlatformDate,
        fillEnd: Boolean,
        debtOnly: Boolean
    ): TransactionTotals =
        calculate(
            context = context,
            operationPredicate = operationPredicate,
            filter = filter,
            date = date,
            fillEnd = fillEnd,
            debtOnly = debtOnly
        )

    fun headerDate(predicate: MoneyObjectPredicate?, date: PlatformDate): PlatformDate =
        endDateOrDefault(predicate, date)

    private fun calculate(
        context: ManagedObjectContext,
        operationPredicate: OperationPredicate,
        filter: Predicate?,
        date: PlatformDate,
        fillEnd: Boolean,
        debtOnly: Boolean
    ): TransactionTotals {
        val instrument = context.user.currency
        // An open range is closed on the day after the later of its start and the given date
        val endDate = if (fillEnd && operationPredicate.date.end == null) {
            // With start 15th and date 10th the range ends on the 16th, and with no start and date
            // 10th it ends on the 11th.
            DateUtils.addDays(maxOf(operationPredicate.date.start ?: date, date), 1)
        } else {
            operationPredicate.date.end
        }
        // Only the end date changes, and every other predicate field is kept.
        val adjustedPredicate = operationPredicate.copy(date = operationPredicate.date.copy(end = endDate))
        val transactions = context.fetch(
            FetchRequest<Transaction>(
                predicate = mergeFilters(adjustedPredicate, filter),
                sortDescriptors = listOf(
                    SortDescriptor(MoneyOperation.dateProperty(), false),
                    SortDescriptor(ManagedObject.changedKey, false),
                    SortDescriptor(ManagedObject.idKey, false)
                ),
                propertiesToFetch = setOfNotNull(
                    MoneyObject.incomeProperty(),
                    MoneyObject.incomeAccountProperty(),
                    MoneyObject.outcomeProperty(),
                    MoneyObject.outcomeAccountProperty(),
                    MoneyOperation.dateProperty()
                )
            )
        )
        // Keyed by transaction id, each value holds the income and outcome parts of that
        // transaction.
        val sums = hashMapOf<String, Pair<Decimal, Decimal>>()
        var totalIncome = Decimal.zero
        var totalExpenses = Decimal.zero
        // These visible accounts are the fallback for both the no-selection case and an empty
        // chosen side.
        val allAccountIds = MoneyObjectPredicate.getVisibleAccounts(context)
        // Accounts whose movements are counted; falls back to all accounts when nothing is selected
        val targetAccountIds = when {
            // Explicit account ids win, and otherwise the transaction type picks the income or
            // outcome side.
            adjustedPredicate.accountIds.isNotEmpty() -> adjustedPredicate.accountIds
            operationPredicate.type == MoneyObject.Type.INCOME || operationPredicate.type == MoneyObject.Type.DEBT -> {
                adjustedPredicate.incomeAccountIds
            }
            operationPredicate.type == MoneyObject.Type.OUTCOME || operationPredicate.type == MoneyObject.Type.LOAN -> {
                adjustedPredicate.outcomeAccountIds
            }
            // With no type-specific side, a filled side wins over an empty one. When both are
            // filled, outcome accounts are used if every one of them is visible, otherwise income
            // accounts.
            adjustedPredicate.outcomeAccountIds.isEmpty() && adjustedPredicate.incomeAccountIds.isEmpty() -> allAccountIds
            adjustedPredicate.outcomeAccountIds.isEmpty() -> adjustedPredicate.incomeAccountIds
            adjustedPredicate.incomeAccountIds.isEmpty() -> adjustedPredicate.outcomeAccountIds
            (adjustedPredicate.outcomeAccountIds - allAccountIds).isEmpty() -> adjustedPredicate.outcomeAccountIds
            else -> adjustedPredicate.incomeAccountIds
        }.takeIf { it.isNotEmpty() } ?: allAccountIds
        val amountContext = CalculationContext(
            balanceAccounts = targetAccountIds.map { it as String }.toSet(),
            type = when (adjustedPredicate.type) {
                MoneyObject.Type.LOAN,
                MoneyObject.Type.DEBT,
                null -> MoneyObject.Type.TRANSFER

                else -> adjustedPredicate.type
            },
            debtOnly = debtOnly,
            includeNonBalance = true
        )
        transactions.forEach { transaction ->
            val amount = transaction.splitAmounts(instrument, amountContext)
            // Transactions whose two parts are both zero stay out of both the sums map and the
            // totals.
            if (amount.first.isNonZero() || amount.second.isNonZero()) {
                sums[transaction.id] = amount.first to amount.second
                totalIncome = totalIncome.add(amount.first)
                totalExpenses = totalExpenses.add(amount.second)
            }
        }
        val lastDate = transactions.lastOrNull()
        // With no start, the oldest fetched transaction's date is used, then the given date.
        val start = adjustedPredicate.date.start ?: lastDate?.date ?: date
        // The computed end is the day after the last included day, so an end of the 11th shows the
        // 10th. Without an end, the header period collapses to the start day.
        val visibleEndDay = adjustedPredicate.date.end?.let { DateUtils.addDays(it, -1) } ?: start
        return TransactionTotals(
            totalIncome = totalIncome,
            totalOutcome = totalExpenses,
            mainCurrency = instrument,
            period = SummaryHeaderHolder.SummaryHeaderInfo(
                startDate = start,
                endDate = visibleEndDay
            ),
            transactionSums = sums,
            filter = operationPredicate.copy(accountIds = targetAccountIds),
            isLoaded = debtOnly
        )
    }

    /**
     * A null predicate or an open-ended range falls back to the given date.
     */
    private fun endDateOrDefault(predicate: MoneyObjectPredicate?, date: PlatformDate): PlatformDate =
        predicate?.date?.end ?: date
}
