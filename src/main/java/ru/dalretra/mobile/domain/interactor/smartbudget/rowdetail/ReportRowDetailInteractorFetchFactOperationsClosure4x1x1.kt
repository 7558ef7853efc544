/*
 * Builds a single transaction filter for one budgeted report row in a month and loads the matching
 * sorted operations from the summary service passed in. The row's budget direction picks which
 * side holds the balance accounts. The row type picks the operation type and the other side's
 * accounts, and tag rows or payee transfers add tag or payee filters. Unlike the OR-based loader,
 * no second predicate is passed.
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

internal class ReportRowDetailInteractorFetchFactOperationsClosure4x1x1(
    private val row: SmartBudgetVO.BudgetedRow,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
    private val rowType: BudgetRow.Type,
    private val month: MonthPeriod
) : (TransactionsSummaryService) -> List<*> {

    /**
     * Receives the service directly, not wrapped in IsolateState as the other closures do.
     */
    override fun invoke(listService: TransactionsSummaryService): List<*> {
        var outcomeAccounts = emptySet<String>()
        var incomeAccounts = emptySet<String>()
        // The direction comes from the row's budget id, not from a separate flag.
        val isIncome = row.budgetId.isIncome
        // Stays null when the row type is neither Tag nor Transfer.
        var type: MoneyObject.Type? = null

        // Accounts and operation type by direction of the row
        if (isIncome) {
            incomeAccounts = filterPresets.balanceAccounts.toSet()
            if (rowType is BudgetRow.Type.Tag) {
                type = MoneyObject.Type.INCOME
            } else if (rowType is BudgetRow.Type.Transfer) {
                // Example for income with balance accounts {A, B}: an account id C gives TRANSFER
                // with C as outcome and {A, B} as income, a payee gives DEBT with no outcome
                // accounts, and any other id gives TRANSFER with {A, B} on both sides.
                when (val accountId = rowType.accountId) {
                    is AccountId.IdAccountId -> {
                        outcomeAccounts = setOf(accountId.id)
                        type = MoneyObject.Type.TRANSFER
                    }
                    is AccountId.PayeeId -> {
                        type = MoneyObject.Type.DEBT
                    }
                    else -> {
                        outcomeAccounts = incomeAccounts.toSet()
                        type = MoneyObject.Type.TRANSFER
                    }
                }
            }
        } else {
            outcomeAccounts = filterPresets.balanceAccounts.toSet()
            if (rowType is BudgetRow.Type.Tag) {
                type = MoneyObject.Type.OUTCOME
            } else if (rowType is BudgetRow.Type.Transfer) {
                // Mirrors the income branch: the row account becomes the income side, and a payee
                // maps to LOAN instead of DEBT.
                when (val accountId = rowType.accountId) {
                    is AccountId.IdAccountId -> {
                        incomeAccounts = setOf(accountId.id)
                        type = MoneyObject.Type.TRANSFER
                    }
                    is AccountId.PayeeId -> {
                        type = MoneyObject.Type.LOAN
                    }
                    else -> {
                        incomeAccounts = outcomeAccounts.toSet()
                        type = MoneyObject.Type.TRANSFER
                    }
                }
            }
        }

        var includedTags = emptySet<String?>()
        var excludedTags = emptySet<String?>()
        // Filled only for a Transfer row whose account id is a payee, using that payee's title as
        // the name filter.
        var payees = emptySet<String>()

        // Set tags and payee
        if (rowType is BudgetRow.Type.Tag) {
            // If every preset tag is null (this includes an empty set), the set is still used as
            // an inclusion, so untagged operations are required rather than left out.
            if (filterPresets.tagsIncluded.all { it == null }) {
                // Both branches copy the preset tags into a new mutable set, so the filter does
                // not hold the presets' own collection.
                includedTags = filterPresets.tagsIncluded.toMutableSet()
            } else {
                includedTags = filterPresets.tagsIncluded.toMutableSet()
            }
        } else if (rowType is BudgetRow.Type.Transfer) {
            (rowType.accountId as? AccountId.PayeeId)?.let { accountId ->
                payees = mutableSetOf(accountId.payee.title)
            }
        }

        // Predicate
        val predicate = TransactionFilter2(
            states = mutableSetOf(MoneyOperation.State.INSERTED),
            type = type,
            date = DateRange(month.startDate, month.shift(1).startDate),
            incomeAccountIds = incomeAccounts,
            outcomeAccountIds = outcomeAccounts,
            tagIds = includedTags,
            excludedTagIds = excludedTags,
            payeeNameFilters = payees
        )

        listService.setHeaderCondition(SummaryHeaderConditions.NEVER)

        // Passes null where the OR-based loader passes its compound predicate.
        return listService.loadSortedTransactions(
            predicate,
            null,
            false,
            false,
            false
        )
    }
}
