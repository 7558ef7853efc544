package ru.dalretra.mobile.domain.interactor.plan.category

import operation.FactOperation
import operation.PlanCalendarRowItem
import predicate.Predicate
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.interactor.plan.calendar.toVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.interactor.plan.summary.toPlanOperationRow
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.predicate.or
import ru.dalretra.mobile.domain.service.plan.PlanCategorySection
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.BudgetRowOperationsPredicateFactory

/**
 * Maps each section to a view section, keeping section order and row order; a section with no rows
 * yields an empty row list.
 */
internal fun Collection<PlanCategorySection>.toSections(): List<PlanCategoryOperationsSection> {
    return map { section ->
        val rows = section.rows.map { rowItem ->
            when (val item = rowItem.item) {
                is PlanCalendarRowItem -> item.toVO()
                is FactOperation -> item.toPlanOperationRow()
                is PlanCategoryRowItem.SectionHeader -> {
                    // The header title comes from the enclosing section's type name, not from the
                    // row item itself; only the sum is taken from the item.
                    PlanOperationRow.TitleVO(
                        title = section.value.type.name,
                        tintColor = "",
                        amount = item.sum
                    )
                }
                is PlanCategoryRowItem.Sum -> {
                    PlanOperationRow.SumVO(
                        title = item.type.name,
                        tintColor = "",
                        amount = item.sum
                    )
                }
                is PlanCategoryRowItem.ExpandRow -> {
                    // Expand rows always start collapsed here.
                    PlanOperationRow.ExpandCollapse(false)
                }
                is PlanCategoryRowItem.AddRow -> {
                    PlanOperationRow.Divider
                }
                is PlanCategoryRowItem.PlaceholderRow -> {
                    PlanOperationRow.Placeholder("")
                }
                else -> {
                    // Any row item type not listed above throws at runtime, so a new row item kind
                    // must be added to this mapping.
                    TODO("Unknown PlanOperationRow type $item")
                }
            }
        }
        PlanCategoryOperationsSection(
            date = section.value.date,
            rows = rows
        )
    }
}

/**
 * Builds the predicate selecting the operations behind one plan row in the given period, filtered
 * to accounts matching the context user.
 */
internal fun predicateForBudgetRow(
    budgetId: PlanRow.PlanRowId,
    period: Period,
    context: ManagedObjectContext
): Predicate<BudgetRow>? {
    // The context factory hands back the caller's context instead of creating a new one, so the
    // predicate reads from the same context.
    val factory = BudgetRowOperationsPredicateFactory(
        object : ManagedObjectContextFactory(context.repository) {
            override fun createContext(): ManagedObjectContext {
                return context
            }
        }
    )
    // A Tag2 row without a tag id uses the all-zero id; transfers without an account or payee id
    // and the savings, loans, debts and exchange rows share the "...0001" id; tag totals use
    // "...0002".
    val rowId = when (budgetId.type) {
        is PlanRow.Type.Tag2 -> {
            budgetId.type.tagId ?: "00000000-0000-0000-0000-000000000000"
        }
        is PlanRow.Type.Transfer -> {
            when (val accountId = budgetId.type.accountId) {
                is AccountId.IdAccountId -> accountId.id
                is AccountId.PayeeId -> accountId.payee.id
                else -> "00000000-0000-0000-0000-000000000001"
            }
        }
        is PlanRow.Type.Savings,
        is PlanRow.Type.Loans,
        is PlanRow.Type.Debts,
        is PlanRow.Type.ExchangeDifference -> "00000000-0000-0000-0000-000000000001"
        is PlanRow.Type.TagTotal -> "00000000-0000-0000-0000-000000000002"
    }
    // For transfers the account id decides the row kind: null gives a fee row, an account id a
    // transfer row, anything else a debt row.
    val budgetRowType = when (budgetId.type) {
        is PlanRow.Type.Tag2 -> {
            if (budgetId.isIncome) BudgetRow.Type.INCOME
            else BudgetRow.Type.OUTCOME
        }
        is PlanRow.Type.Transfer -> {
            if (budgetId.isIncome)
                when (budgetId.type.accountId) {
                    null -> BudgetRow.Type.INCOME_FEE
                    is AccountId.IdAccountId -> BudgetRow.Type.INCOME_TRANSFER
                    else -> BudgetRow.Type.INCOME_DEBT
                }
            else when (budgetId.type.accountId) {
                null -> BudgetRow.Type.OUTCOME_FEE
                is AccountId.IdAccountId -> BudgetRow.Type.OUTCOME_TRANSFER
                else -> BudgetRow.Type.OUTCOME_DEBT
            }
        }
        is PlanRow.Type.Savings ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER
            else BudgetRow.Type.OUTCOME_TRANSFER
        is PlanRow.Type.Loans ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER
            else BudgetRow.Type.OUTCOME_TRANSFER
        is PlanRow.Type.Debts ->
            if (budgetId.isIncome) BudgetRow.Type.INCOME_DEBT
            else BudgetRow.Type.OUTCOME_DEBT
        is PlanRow.Type.ExchangeDifference -> {
            if (budgetId.isIncome) BudgetRow.Type.INCOME_FEE
            else BudgetRow.Type.OUTCOME_FEE
        }
        is PlanRow.Type.TagTotal -> {
            if (budgetId.isIncome) BudgetRow.Type.TOTAL_INCOME
            else BudgetRow.Type.TOTAL_OUTCOME
        }
    }
    // Limits the off-balance side of a transfer: savings rows take savings accounts, loans rows
    // take loan or credit-limit accounts, plain transfers take accounts that are none of these;
    // other types accept every account.
    val offBalanceAccountCondition: (Account) -> Boolean = when {
        budgetId.type == PlanRow.Type.Savings -> { acc ->
            acc.isSavings2
        }
        budgetId.type == PlanRow.Type.Loans -> { acc ->
            acc.type2 == Account.Type.LOAN || acc.creditLimit2.signum() > 0
        }
        budgetId.type is PlanRow.Type.Transfer -> { acc ->
            acc.type2 != Account.Type.LOAN && acc.creditLimit2.signum() <= 0 && !acc.isSavings2 && acc.type2 != Account.Type.DEBT
        }
        else -> { _ ->
            true
        }
    }
    val userId = context.user.id
    // A transfer row with no account combines transfers and fees into one predicate, so both kinds
    // are counted under it.
    return if (budgetId.type == PlanRow.Type.Transfer(null)) {
        return factory.createPredicate(
            fromId = "00000000-0000-0000-0000-000000000001",
            type = if (budgetId.isIncome) BudgetRow.Type.INCOME_TRANSFER else BudgetRow.Type.OUTCOME_TRANSFER,
            period = period,
            inAccountCondition = { account ->
                account.isInBalance2 && account.matchesUserId(userId)
            },
            outAccountCondition = { account ->
                !account.isInBalance2 && account.matchesUserId(userId) && offBalanceAccountCondition(account)
            },
            calculable = true
        ) or
            // The fee part skips the off-balance account condition, so fees match any off-balance
            // account of the user.
            factory.createPredicate(
                fromId = "00000000-0000-0000-0000-000000000001",
                type = if (budgetId.isIncome) BudgetRow.Type.INCOME_FEE else BudgetRow.Type.OUTCOME_FEE,
                period = period,
                inAccountCondition = { account ->
                    account.isInBalance2 && account.matchesUserId(userId)
                },
                outAccountCondition = { account ->
                    !account.isInBalance2 && account.matchesUserId(userId)
                },
                calculable = true
            )
    } else {
        // In every predicate the in-account must be on balance and the out-account off balance.
        factory.createPredicate(
            fromId = rowId,
            type = budgetRowType,
            period = period,
            inAccountCondition = { account ->
                account.isInBalance2 && account.matchesUserId(userId)
            },
            outAccountCondition = { account ->
                !account.isInBalance2 && account.matchesUserId(userId) && offBalanceAccountCondition(account)
            },
            calculable = true
        )
    }
}
