/*
 * Builds one filter for the planned operations of a single budget row within a month, then loads
 * the sorted matches from the summary service. The row's direction decides which account side
 * holds the balance accounts. Its type (tag or transfer, and for transfers the kind of account id)
 * decides the operation type and the opposite side. Tag and payee ids from the row narrow the
 * filter further; the header condition is set to NEVER before the load, which gets no extra
 * predicate.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import range.DateRange
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.transactions.SummaryHeaderConditions
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class ReportRowDetailInteractorFetchPlannedOperationsClosure4x1x1(
    private val row: SmartBudgetVO.BudgetedRow,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
    private val rowType: BudgetRow.Type,
    private val month: MonthPeriod,
) : (TransactionsSummaryService) -> List<*> {
    override fun invoke(plannedListService: TransactionsSummaryService): List<*> {
        // accountsFrom feeds incomeAccountIds and accountsTo feeds outcomeAccountIds below; both
        // start empty and are filled by the branches.
        var accountsFrom = emptySet<String>()
        var accountsTo = emptySet<String>()
        // Row types other than Tag and Transfer leave the operation type null. Example: for an
        // income row whose transfer account id is an IdAccountId with id a1, the result is
        // TRANSFER, with incomeAccountIds set to the balance accounts and outcomeAccountIds set to
        // {a1}.
        val operationType = when {
            row.budgetId.isIncome -> {
                accountsFrom = filterPresets.balanceAccounts.toSet()
                when (rowType) {
                    is BudgetRow.Type.Tag -> MoneyObject.Type.INCOME
                    is BudgetRow.Type.Transfer -> when (rowType.accountId) {
                        is AccountId.PayeeId -> MoneyObject.Type.DEBT
                        is AccountId.IdAccountId -> {
                            accountsTo = setOf(rowType.accountId.id)
                            MoneyObject.Type.TRANSFER
                        }
                        else -> {
                            // For any other account id kind, both sides get the balance accounts.
                            accountsTo = accountsFrom.toSet()
                            MoneyObject.Type.TRANSFER
                        }
                    }
                    else -> null
                }
            }
            else -> {
                // Expense rows mirror the income case: the balance accounts go to the outcome
                // side, and a specific account id, when present, goes to the income side.
                accountsTo = filterPresets.balanceAccounts.toSet()
                when (rowType) {
                    is BudgetRow.Type.Tag -> MoneyObject.Type.OUTCOME
                    is BudgetRow.Type.Transfer -> when (rowType.accountId) {
                        is AccountId.PayeeId -> MoneyObject.Type.LOAN
                        is AccountId.IdAccountId -> {
                            accountsFrom = setOf(rowType.accountId.id)
                            MoneyObject.Type.TRANSFER
                        }
                        else -> {
                            accountsFrom = accountsTo.toSet()
                            MoneyObject.Type.TRANSFER
                        }
                    }
                    else -> null
                }
            }
        }
        var tagsIds = emptySet<String>()
        var nullableTagsIds = emptySet<String?>()
        var payeeIds = emptySet<String?>()
        when (rowType) {
            is BudgetRow.Type.Tag -> when (val tagId = rowType.tagId) {
                // A tag row with a null tag id yields the set {null}. It is kept apart because
                // tagsIds holds only non-null ids, and the two sets are merged into tagIds below.
                null -> nullableTagsIds = setOf(
                    tagId,
                )
                else -> tagsIds = setOf(
                    tagId,
                )
            }
            is BudgetRow.Type.Transfer -> when (rowType.accountId) {
                is AccountId.PayeeId -> payeeIds = setOf(
                    rowType.accountId.payee.id,
                )
                else -> Unit
            }
            else -> Unit
        }
        val statePlanned = setOf(MoneyOperation.State.PLANNED)
        val monthRange = DateRange(
            start = month.startDate,
            end = month.shift(1).startDate,
        )
        val filterPlannedIncomePlan = TransactionFilter2(
            date = monthRange,
            incomeAccountIds = accountsFrom,
            outcomeAccountIds = accountsTo,
            tagIds = tagsIds + nullableTagsIds,
            payeeIds = payeeIds,
            type = operationType,
            states = statePlanned,
        )
        plannedListService.setHeaderCondition(SummaryHeaderConditions.NEVER)
        return plannedListService.loadSortedTransactions(
            filterPlannedIncomePlan,
            null,
            false,
            false,
            true,
        )
    }
}
