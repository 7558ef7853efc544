/*
 * Builds the editable view of one budget row for a given month. It finds the row among the
 * service's rows for that month, derives plan, fact and residue, takes a title from the row type,
 * and wraps the sums in the user's currency. Its inputs are fixed at construction, and all work
 * happens in a single invoke call.
 */
package ru.dalretra.mobile.domain.interactor.plan.edit

import amount.Amount
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanCategoryEditInteractor.EditRowDO
import ru.dalretra.mobile.domain.interactor.plan.summary.orZero
import ru.dalretra.mobile.domain.interactor.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow.RowId
import ru.dalretra.mobile.domain.service.budget.BudgetRow.Type
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal

internal class PlanCategoryEditInteractorFetchRowClosure2x1(
    private val month: MonthPeriod,
    private val completePlan: Boolean,
    private val budgetId: RowId
) : (BudgetService) -> EditRowDO {

    override fun invoke(budgetService: BudgetService): EditRowDO {
        val transfers = budgetService.getRows(month, false)
        // If no row matches budgetId, fact and plan fall back to zero and every flag falls back to
        // false.
        val row = transfers.find { it.id == budgetId }
        val fact = row?.fact ?: Decimal.ZERO
        // A completed plan equals what has already been spent
        val plan = if (completePlan) fact else { row?.budget ?: Decimal.ZERO }
        // For example, plan 500 and fact 320 give 180, while a completed plan always gives zero.
        val residue = plan.subtract(fact)
        val title = when (val type = budgetId.type) {
            is Type.TagTotal -> {
                // A total row has no category, so it takes the fallback title below.
                null
            }

            is Type.Tag -> {
                val budgetTag = budgetService.tags
                CategoryDO.fromTag(budgetTag[type.tagId])
            }

            is Type.Transfer -> when (val accountId = type.accountId) {
                is AccountId.IdAccountId -> {
                    val accounts = budgetService.accounts
                    CategoryDO.fromAccount(accounts[accountId.id])
                }
                is AccountId.PayeeId -> CategoryDO.fromPayee(accountId)
                // A transfer with no account still builds a category, passing null to fromAccount.
                null -> CategoryDO.fromAccount(null)
            }
        }

        val resultTitle = title?.title ?: ""
        val currency = budgetService.user.currency.toData()
        val planAmount = Amount(plan, currency)
        val factAmount = Amount(fact, currency)
        val residueAmount = Amount(residue.orZero(), currency)

        // repeatPlan is never set from the row here.
        return EditRowDO(
            id = budgetId,
            title = resultTitle,
            month = month,
            plan = planAmount,
            fact = factAmount,
            residue = residueAmount,
            isForecast = row?.isForecast ?: false,
            completePlan = completePlan,
            repeatPlan = false,
            isLocked = row?.isLocked ?: false,
            isHidden = row?.isHidden ?: false
        )
    }
}
