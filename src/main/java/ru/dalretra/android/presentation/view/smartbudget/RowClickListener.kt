/*
 * Handles taps on budgeted rows from the budget adapter. For each tap it builds a timeline
 * transaction filter from the row's budget type, covering the span from the period start up to the
 * next period's start. It then opens the row detail activity for that row and period through the
 * hosting fragment.
 */
package ru.dalretra.android.presentation.view.smartbudget

import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.service.budget.BudgetRow

class RowClickListener(private val vo: SmartBudgetVO, private val fragment: SmartBudgetDetailFragment) : BudgetAdapter.BudgetItemListener {
    override fun onItemClick(row: SmartBudgetVO.BudgetedRow) {
        val type = row.budgetId.type
        // Built for the row but not passed on; the detail screen is opened from the row itself.
        val filter = if (type is BudgetRow.Type.Transfer) {
            val borrower = type
            // A transfer to a payee filters income on that payee's debt account and on the payee
            // itself. Any other transfer filters income using the category id as the account.
            if (borrower.accountId is AccountId.PayeeId) {
                val payeeId = borrower.accountId as AccountId.PayeeId
                TimelineTransactionFilter(
                    type = TimelineTransactionFilter.Type.INCOME,
                    fromDate = vo.period.startDate,
                    toDate = vo.nextPeriodStart,
                    accounts = setOf(payeeId.debtAccountId),
                    payees = setOf(payeeId.payee.id)
                )
            } else {
                TimelineTransactionFilter(
                    type = TimelineTransactionFilter.Type.INCOME,
                    fromDate = vo.period.startDate,
                    toDate = vo.nextPeriodStart,
                    accounts = setOf(row.category.id)
                )
            }
        } else {
            // Every non-transfer row is treated as spending. Its tags are the category's own tag
            // plus tags whose parent is that category, so only direct children match.
            TimelineTransactionFilter(
                type = TimelineTransactionFilter.Type.OUTCOME,
                fromDate = vo.period.startDate,
                toDate = vo.nextPeriodStart,
                tags = if (row.category.id == "00000000-0000-0000-0000-000000000000") setOf(null) else SessionCache.getTagMap().values.filter {
                    it.id == row.category.id || it.parent == row.category.id
                }.map { it.id }.toSet()
            )
        }
        // requireActivity throws if the fragment is detached, so taps must arrive while it is
        // attached.
        val detailsIntent = ReportRowDetailActivity.newRowDetailsIntent(fragment.requireActivity(), row, vo.period)
        fragment.startActivity(detailsIntent)
    }
}
