/*
 * Turns a timeline filter into one transaction predicate. It reads the user's in-balance accounts
 * from the session cache and sorts the selected accounts into income, outcome or either-side sets
 * by filter type. It maps the type and sum to a money type and amount ranges, then packs
 * everything into a TransactionFilter2. When strictTransfer is set, a transfer condition is joined
 * with and. getAmountBounds and getDebtAccountIds supply pieces of that build.
 */
package ru.dalretra.android.domain

import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.predicate.and
import ru.dalretra.mobile.domain.predicate.or
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.addDays
import predicate.Predicate
import range.DateRange

internal object TransactionPredicateBuilder {

    @JvmStatic
    fun buildTransactionPredicate(from: TimelineTransactionFilter, today: PlatformDate): Predicate {
        // Only in-balance account ids are kept; they are compared with the selection to decide
        // which side it belongs to.
        val accounts = SessionCache.getUserAccountsList()
                .filter { it.inBalance }
                .map { it.id }
                .toSet()
        val accountsIncome = mutableSetOf<String>()
        val accountsOutcome = mutableSetOf<String>()
        val accountsTransfer = mutableSetOf<String>()

        // Selected accounts go to one side of the transaction depending on whether they are all in balance
        from.accounts?.let { selectedAccounts ->
            val accountsIntersection = selectedAccounts.intersect(accounts)

            when {
                // For example, OUTCOME with every selected account in balance puts them in
                // accountsIncome, which later fills outcomeAccountIds; a selection mixing in- and
                // out-of-balance accounts falls to the else branch and matches either side through
                // accountIds.
                from.type == TimelineTransactionFilter.Type.OUTCOME && accountsIntersection == selectedAccounts -> {
                    accountsIncome.addAll(selectedAccounts)
                }
                from.type == TimelineTransactionFilter.Type.OUTCOME && accountsIntersection.isEmpty() -> {
                    accountsOutcome.addAll(selectedAccounts)
                }
                from.type == TimelineTransactionFilter.Type.INCOME && accountsIntersection == selectedAccounts -> {
                    accountsOutcome.addAll(selectedAccounts)
                }
                from.type == TimelineTransactionFilter.Type.INCOME && accountsIntersection.isEmpty() -> {
                    accountsIncome.addAll(selectedAccounts)
                }
                else -> {
                    accountsTransfer.addAll(selectedAccounts)
                }
            }
        }

        val type = when {
            // Without strictType no money type is required, and the filter type only steers the
            // account sides and the amount ranges.
            !from.strictType -> null
            from.type == TimelineTransactionFilter.Type.OUTCOME -> MoneyObject.Type.OUTCOME
            from.type == TimelineTransactionFilter.Type.INCOME -> MoneyObject.Type.INCOME
            from.type == TimelineTransactionFilter.Type.TRANSFER -> MoneyObject.Type.TRANSFER
            from.type == TimelineTransactionFilter.Type.DEBT -> MoneyObject.Type.DEBT
            from.type == TimelineTransactionFilter.Type.LOAN -> MoneyObject.Type.LOAN
            else -> null
        }

        var incomeAmountRange = DateRange<Decimal>()
        val operationAmountRange = DateRange<Decimal>()
        // Until reassigned, this refers to the same range object as operationAmountRange.
        var outcomeAmountRange = operationAmountRange

        from.sum?.let { sum ->
            val amountBound = getAmountBounds(sum)
            // The sum narrows only the income or outcome range; for any other type both keep their
            // default ranges.
            when (from.type) {
                TimelineTransactionFilter.Type.INCOME -> {
                    incomeAmountRange = amountBound
                }
                TimelineTransactionFilter.Type.OUTCOME -> {
                    outcomeAmountRange = amountBound
                }
                else -> Unit
            }
        }

        // The first tags are matched through merchantIds, which the predicate checks against an
        // operation's first tag.
        val transactionFilter = TransactionFilter2(
                ids = from.ids ?: setOf<String>(),
                type = type,
                date = DateRange(from.fromDate, if (from.expired) DateUtils.startOfDay(today.addDays(1)) else from.toDate),
                outcome = outcomeAmountRange,
                income = incomeAmountRange,
                incomeAccountIds = accountsOutcome.toSet(),
                outcomeAccountIds = accountsIncome.toSet(),
                accountIds = accountsTransfer.toSet(),
                payeeNameFilters = if (from.strictPayee) from.payees else null,
                excludedPayeeNames = from.excludedPayees ?: setOf(),
                payeeNameContains = if (!from.strictPayee) from.payees else null,
                merchantIds = from.firstTags ?: setOf<String>(),
                tagIds = from.tags ?: setOf<String>(),
                excludedTagIds = from.excludeTags ?: setOf<String>(),
                commentContains = from.comment ?: setOf()
        )

        // In the base filter, expired ends the date range at the start of tomorrow instead of
        // toDate, and strictPayee picks exact payee names over substring matching.
        var predicate: Predicate = transactionFilter
        var transferPredicate: Predicate? = null
        // Strict OUTCOME accepts transfers, or operations whose income account is a debt account
        // not already on the income side of the selection.
        if (from.strictTransfer && from.type == TimelineTransactionFilter.Type.OUTCOME) {
            val excludedIdSet = getDebtAccountIds()
                    .minus(accountsIncome)
                    .toList()
            // An empty id set would match every account, so the income side joins only when it
            // names some.
            transferPredicate = TransactionFilter2(
                    transferCondition = true
            ).or(excludedIdSet.takeIf { it.isNotEmpty() }?.let { TransactionFilter2(
                            incomeAccountIds = it
                    ) })
        } else if (from.strictTransfer && from.type == TimelineTransactionFilter.Type.INCOME) {
            // Strict INCOME adds the transfer condition to the base filter itself.
            predicate = transactionFilter.and(TransactionFilter2(
                    transferCondition = true
            ))
        }

        // Only the strict OUTCOME branch sets transferPredicate, so only it is combined here.
        return if (transferPredicate != null) {
            predicate.and(transferPredicate)
        } else {
            predicate
        }
    }

    /**
     * Debt accounts are those outside the balance that are loans, or credit cards whose limit
     * passes ZenUtils.isAtLeastOneHundredth.
     */
    private fun getDebtAccountIds(): List<String> {
        return SessionCache.getAccounts().values.filter { account ->
            !account.isInBalance &&
                    (account.type == "loan" || (account.type == "ccard" && ZenUtils.isAtLeastOneHundredth(account.creditLimit)))
        }.map { it.id }
    }

    // Range of amounts matching the value: up to the next cent for fractional values, up to the next unit otherwise
    fun getAmountBounds(numericValue: Decimal): DateRange<Decimal> {
        // toInt drops the fraction, so 12.5 gives cutValue 12 and a difference of 0.5, yielding
        // the range 12.5 to 12.51; a whole 12 gives 12 to 13.
        val cutValue = Decimal(numericValue.toInt())
        val difference = numericValue.subtract(cutValue)
        val min = if (difference.compareTo(Decimal.zero) > 0) numericValue else cutValue
        val max = if (numericValue.subtract(cutValue).compareTo(Decimal.zero) > 0) {
            numericValue.add(Decimal("0.01"))
        } else {
            cutValue.add(Decimal(1))
        }
        return DateRange(min, max)
    }
}
