/*
 * Loads, through a transactions summary service, the sorted planned operations of one month for
 * either the income or the expense side of the budget. The load receives two things: a
 * planned-state filter on the month and the balance accounts, and an OR of three predicates. Those
 * predicates match operations of the income or outcome type, transfers touching off-balance
 * accounts, and transfers between balance accounts flagged by direction. The header condition is
 * set on the service before the load runs.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import range.DateRange
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.transactions.SummaryHeaderConditions
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class PlannedOperationsLookup(
    private val month: MonthPeriod,
    private val isIncome: Boolean,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
) : (TransactionsSummaryService) -> List<*> {
    override fun invoke(plannedListService: TransactionsSummaryService): List<*> {
        val statePlanned = setOf(MoneyOperation.State.PLANNED)
        // Covers the month from its start date to the start date of the following month, obtained
        // with shift(1).
        val monthRange = DateRange(
            start = month.startDate,
            end = month.shift(1).startDate,
        )
        // For income the balance accounts go on the income side, and for expenses on the outcome
        // side; the other side stays empty.
        val balanceFrom = if (isIncome) filterPresets.balanceAccounts.toSet() else emptySet()
        val balanceTransferFrom = if (!isIncome) filterPresets.balanceAccounts.toSet() else emptySet()
        val filterPlannedIncomePlan = TransactionFilter2(
            date = monthRange,
            incomeAccountIds = balanceFrom,
            outcomeAccountIds = balanceTransferFrom,
            states = statePlanned,
        )
        val filterPlannedIncomeFact = TransactionFilter2(
            type = if (isIncome) MoneyObject.Type.INCOME else MoneyObject.Type.OUTCOME,
        )
        // Off-balance accounts are placed the other way round: for income they fill
        // outcomeAccountIds, and for expenses incomeAccountIds.
        val offBalanceFrom = if (isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet()
        val offBalanceTo = if (!isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet()
        val filterPlannedIncomeOffBalance = TransactionFilter2(
            type = MoneyObject.Type.TRANSFER,
            incomeAccountIds = offBalanceTo,
            outcomeAccountIds = offBalanceFrom,
        )
        val balanceFromTransfer = filterPresets.balanceAccounts.toSet()
        val balanceToTransfer = filterPresets.balanceAccounts.toSet()
        // Both sides hold the balance accounts; only one of incomeCondition or outcomeCondition is
        // set to true, chosen by direction, and the other is left null.
        val filterPlannedIncomeTransfers = TransactionFilter2(
            type = MoneyObject.Type.TRANSFER,
            incomeAccountIds = balanceToTransfer,
            outcomeAccountIds = balanceFromTransfer,
            incomeCondition = if (isIncome) true else null,
            outcomeCondition = if (!isIncome) true else null,
        )
        plannedListService.setHeaderCondition(SummaryHeaderConditions.NEVER)
        return plannedListService.loadSortedTransactions(
            filterPlannedIncomePlan,
            CompoundPredicate(
                type = CompoundPredicate.Type.OR,
                predicates = setOf(
                    filterPlannedIncomeFact,
                    filterPlannedIncomeOffBalance,
                    filterPlannedIncomeTransfers,
                ),
            ),
            false,
            false,
            true,
        )
    }
}
