/*
 * Filters, groups and sums plan rows for display. Rows form a tree through planParentId:
 * sumChildrenByParent rolls child values up into per-parent totals, and filterIsSignificant
 * compares each row with those totals to keep only rows that add information. filterUnplanned
 * builds on filterIsSignificant to find rows with a fact but no plan, and groupRows combines both
 * into the Tag, Transfer and Unplanned groups. toPlanBudgetRows resolves each row's category
 * through toCategory and drops rows without one, while toTransfers merges transfer rows into one
 * total per transfer kind and direction.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.service.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isNotZero

fun List<PlanRow>.filterIsSignificant(
        isIncome: Boolean = false
): List<PlanRow> {
    // Maps each parent id to the number of its direct children with a nonzero budget.
    val children = groupBy { it.planParentId }
            .mapValues { entries -> entries.value.count { it.budget.isNotZero() } }

    // For income, a row without its own budget is kept only if at least one direct child has a
    // nonzero budget.
    if (isIncome) {
        return filter {
            when {
                it.planId.type is PlanRow.Type.TagTotal -> false
                it.planId.type is PlanRow.Type.ExchangeDifference -> false
                it.budget.isNotZero() -> true
                else -> (children[it.planId] ?: 0) > 0
            }
        }
    } else {
        // A null isIncome includes both directions. These per-parent totals of budget and residue
        // detect a parent that only mirrors its children.
        val balance = sumChildrenByParent(null) { it.budget }
        val residue = sumChildrenByParent(null) { it.residue }
        val isSignificant = { entry: PlanRow ->
            if (entry.budget.isNotZero()) {
                // A row whose budget only repeats its children's totals counts only with at least two children
                if (!entry.delta.isNotZero() &&
                        entry.budget == balance[entry.planId] &&
                        entry.residue == residue[entry.planId]) {
                    (children[entry.planId] ?: 0) >= 2
                } else {
                    true
                }
            } else {
                false
            }
        }
        // Rolls up the facts of significant rows only. Because sumChildrenByParent takes the
        // larger of a row's value and its gathered sum, a nonsignificant child still passes up the
        // facts of significant rows below it.
        val validAmount = sumChildrenByParent(null) { if (isSignificant(it)) it.fact else Decimal.ZERO }
        val significantChildren = groupBy { it.planParentId }
                .mapValues { entries -> entries.value.count { isSignificant(it) } }

        // A row that is not significant itself survives only if it has a significant child and its
        // fact differs from what those rows account for. For example, a parent with fact 120 whose
        // one significant child has fact 100 is kept, showing the other 20.
        return this.filter {
            when {
                it.planId.type is PlanRow.Type.TagTotal -> false
                it.planId.type is PlanRow.Type.ExchangeDifference -> false
                isSignificant(it) -> true
                else -> it.fact != (validAmount[it.planId] ?: Decimal.ZERO) && (significantChildren[it.planId] ?: 0) > 0
            }
        }
    }
}

fun List<PlanRow>.filterUnplanned(): List<PlanRow> {
    val entries = filter {
        it.planId.type !is PlanRow.Type.TagTotal &&
                it.planId.type !is PlanRow.Type.ExchangeDifference &&
                it.planId.type !is PlanRow.Type.Transfer
    }
    // Holds significant rows plus their parents, unless the parent is a tag total, so neither a
    // planned row nor its parent or child is reported as unplanned.
    val significant = entries.filterIsSignificant()
            .flatMap { entry ->
                val parentId = entry.planParentId
                if (parentId != null && parentId.type !is PlanRow.Type.TagTotal) {
                    setOf(entry.planId, parentId)
                } else {
                    setOf(entry.planId)
                }
            }
            .toSet()
    val unplanned = entries.filter {
        it.fact.isNotZero() &&
                it.planId !in significant &&
                (it.planParentId == null || it.planParentId !in significant)
    }
    val unplannedByParent = unplanned.groupBy { it.planParentId }
    // A parent is dropped when its fact equals that of its first unplanned child, so one amount is
    // not listed twice. A row with no unplanned children compares against null and stays.
    return unplanned
            .filter { it.fact != unplannedByParent[it.planId]?.firstOrNull()?.fact }
}

// Rows are visited in reverse order; each parent gets the larger of a child's own value and the sum already gathered for that child
fun List<PlanRow>.sumChildrenByParent(isIncome: Boolean?, selector: (PlanRow) -> Decimal): Map<PlanRow.Id, Decimal> {
    val result = HashMap<PlanRow.Id, Decimal>()
    // Totals are complete only when every row comes after its parent in the list. Take parent P
    // and child C with value 5, whose own children have 3 and 4: those give result[C] = 7, then C
    // adds max(5, 7) = 7 to P.
    for (item in reversed()) {
        if (isIncome != null && item.id.isIncome != isIncome) continue
        // A root row adds to no parent, but the sum gathered for it stays in the result.
        val parent = item.planParentId ?: continue
        result[parent] = (result[parent] ?: Decimal.ZERO) + maxOf(selector(item), result[item.planId] ?: Decimal.ZERO)
    }
    return result
}

fun List<PlanRow>.groupRows(): Map<PlanRowsGroup, List<PlanRow>> {
    val transferRows = mutableListOf<PlanRow>()
    val incomeRows = mutableListOf<PlanRow>()
    for (row in this) {
        // Budgetable rows go to transferRows. The Tag and Unplanned groups both come from
        // incomeRows alone.
        if (row.planId.type.isBudgetable()) {
            transferRows += row
        } else {
            incomeRows += row
        }
    }
    val unplannedIncome = incomeRows.filterUnplanned()

    // The default isIncome = false applies the expense rules here.
    val tagRows = incomeRows.filterIsSignificant()
    return mapOf(
        PlanRowsGroup.Tag to tagRows,
        PlanRowsGroup.Transfer to transferRows,
        PlanRowsGroup.Unplanned to unplannedIncome
    )
}

fun List<PlanRow>.sumBudgetRows(
    isIncome: Boolean?,
    selector: (PlanRow) -> Decimal
): Decimal {
    return fold(Decimal.ZERO) { acc, item ->
        val count = when (item.id.type) {
            is BudgetRow.Type.Tag, is BudgetRow.Type.Transfer -> {
                // Only rows at the top level or directly under a tag total are summed, so nested
                // rows are not added on top of their parents.
                if ((isIncome == null || isIncome == item.id.isIncome) && (item.planParentId == null || item.planParentId?.type is PlanRow.Type.TagTotal)) {
                    selector(item)
                } else {
                    Decimal.ZERO
                }
            }
            else -> Decimal.ZERO
        }
        acc + count
    }
}

fun List<PlanRow>.toPlanBudgetRows(
    tags: Map<String, Tag2>,
    accounts: Map<String, Account>
): List<PlanBudgetRow.Planned> {
    val allEntries = filter {
        it.planId.type !is PlanRow.Type.TagTotal && it.planId.type !is PlanRow.Type.ExchangeDifference
    }

    // A parent link to a tag total or exchange difference row is not in ids, so it becomes a null
    // parentId.
    val ids = allEntries.map { it.planId }.toSet()

    return allEntries.mapNotNull { entry ->
        val budgetId = entry.planId.toBudgetId()
        // Residue is budget minus fact, except that it is zero when both budget and delta are
        // zero. Budget 100 with fact 30 gives 70; budget 0 with a nonzero delta and fact 30 gives
        // -30.
        PlanBudgetRow.Planned(
                budgetId = budgetId,
                planId = entry.planId,
                category = toCategory(budgetId.type, tags, accounts) ?: return@mapNotNull null,
                budget = entry.budget,
                fact = entry.fact,
                planned = entry.planned,
                residue = if (entry.budget.signum() == 0 && entry.delta.signum() == 0) Decimal.ZERO else entry.budget.subtract(entry.fact),
                isForecast = entry.isForecast,
                parentId = entry.planParentId?.takeIf { it in ids }?.run { toBudgetId() }
        )
    }
}

fun List<PlanRow>.toTransfers(
    accounts: Map<String, Account>
): List<PlanBudgetRow.Transfer> {
    // Groups by the pair of transfer kind and isIncome. A null kind, for non-transfer rows, is
    // dropped below, leaving at most eight groups in order of first appearance.
    val fixed = groupBy {
        val subtype = (it.planId.type as? PlanRow.Type.Transfer)?.accountId
        when (subtype) {
            null -> null
            is AccountId.PayeeId -> PlanBudgetRow.Transfer.Type.Debts
            is AccountId.IdAccountId -> {
                // A local account id missing from accounts gives no type, so its rows are skipped.
                val account = accounts[subtype.id]
                if (account == null) {
                    null
                } else if (account.isSavings) {
                    PlanBudgetRow.Transfer.Type.Savings
                } else if (account.type != Account.Type.LOAN && !account.creditLimit.isNotZero()) {
                    PlanBudgetRow.Transfer.Type.Others
                } else {
                    PlanBudgetRow.Transfer.Type.Loans
                }
            }
        } to it.planId.isIncome
    }
            .mapNotNull { entry ->
                val type = entry.key.first ?: return@mapNotNull null
                val planType = when (type) {
                    PlanBudgetRow.Transfer.Type.Savings -> PlanRow.Type.Savings
                    PlanBudgetRow.Transfer.Type.Loans -> PlanRow.Type.Loans
                    PlanBudgetRow.Transfer.Type.Debts -> PlanRow.Type.Debts
                    PlanBudgetRow.Transfer.Type.Others -> PlanRow.Type.Transfer(null)
                }
                // Budget, fact, planned and residue are plain sums over the group. Residue is
                // summed from the rows, not recomputed.
                PlanBudgetRow.Transfer(
                        planId = PlanRow.Id(
                                type = planType,
                                isIncome = entry.key.second
                        ),
                        type = type,
                        isIncome = entry.key.second,
                        budget = entry.value.fold(Decimal.ZERO) { acc, it -> acc + it.budget },
                        fact = entry.value.fold(Decimal.ZERO) { acc, it -> acc + it.fact },
                        planned = entry.value.fold(Decimal.ZERO) { acc, it -> acc + it.planned },
                        residue = entry.value.fold(Decimal.ZERO) { acc, it -> acc + it.residue })
            }
    return fixed
}

private fun toCategory(
    type: BudgetRow.Type,
    tags: Map<String, Tag2>,
    accounts: Map<String, Account>
): CategoryDO? {
    // A null result makes toPlanBudgetRows drop the row.
    return when (type) {
        is BudgetRow.Type.TagTotal -> null
        is BudgetRow.Type.Tag -> {
            // A tag id that is null or missing from tags still gives a TAG category, with a fixed
            // id, an empty title and no name. The icon falls back to the parent tag's icon.
            val tag = type.tagId?.let { tags[it] }
            CategoryDO(
                    type = CategoryDO.Type.TAG,
                    id = tag?.id ?: "00000000-0000-0000-0000-000000000000",
                    title = tag?.title.orEmpty(),
                    icon = tag?.icon ?: tag?.parent?.icon,
                    name = tag?.title,
                    parentId = tag?.parent?.id
            )
        }
        is BudgetRow.Type.Transfer -> {
            // An account id missing from accounts gives null. A payee gives an ACCOUNT category
            // with its debtAccountId and the payee's title.
            when (val subtype = type.accountId) {
                is AccountId.IdAccountId -> accounts[subtype.id]?.let { CategoryDO.createFromAccount(it) }
                is AccountId.PayeeId -> CategoryDO(CategoryDO.Type.ACCOUNT, subtype.debtAccountId, subtype.payee.title)
                else -> null
            }
        }
    }
}
