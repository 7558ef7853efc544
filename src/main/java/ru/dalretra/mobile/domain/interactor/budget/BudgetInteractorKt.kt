/*
 * Converts budget rows between the service form and the display form, adds summary rows, and
 * orders rows for display. mapBudgetServiceRows turns each service row into an id, type and title
 * through describeRowType. It then appends two totals built by sumColumn, followed by a net income
 * row and a balance row. toServiceRow maps the other way and returns null for the summary rows.
 * sortRows groups rows by type and keeps each child next to its parent. Every row made in one call
 * gets the same progress value from getPeriodFraction.
 */
package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow as ServiceBudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetRowImpl
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.normalize

/**
 * Each display row shows planned as the service planned plus processed, and rest as budget minus
 * fact, so a budget of 1000 with a fact of 300 gives a rest of 700. The parent is kept only when
 * it is a Tag row; a TagTotal parent leaves parent null. The result holds the mapped rows in input
 * order, then the outcome total, income total, net income and balance rows.
 */
internal fun List<ServiceBudgetRow>.mapBudgetServiceRows(
    service: BudgetService,
    currentMonth: MonthPeriod,
    balance: Decimal = Decimal.zero
): List<BudgetRow> {
    // Computed once and shared by every row, including the summary rows; it is 0.0 when today
    // falls outside currentMonth.
    val progress = getPeriodFraction(currentMonth, service.today)
    val instrument = service.user.currency
    val updatedBudgetRows: MutableList<BudgetRow> = map { budgetRow ->
        val (id, type, title) = describeRowType(budgetRow.id, service)
        BudgetRow(
            rowId = id,
            type = type,
            instrument = instrument,
            month = currentMonth,
            title = title,
            parent = service.parentOf(budgetRow.id)
                ?.takeIf { it.type is ServiceBudgetRow.Type.Tag }
                ?.let { describeRowType(it, service).first },
            planned = budgetRow.planned + budgetRow.processed,
            budget = budgetRow.budget,
            rest = budgetRow.budget - budgetRow.fact,
            fact = budgetRow.fact,
            isLocked = budgetRow.isLocked,
            isHidden = budgetRow.isHidden,
            progress = progress
        )
    }
        .toMutableList()
    // Adds TOTAL_OUTCOME to the outcome transfer, debt and fee rows, column by column. Both totals
    // use the same rowId and differ only by type.
    val totalOutcomeAndTransfers = BudgetRow(
        rowId = "00000000-0000-0000-0000-000000000003",
        type = BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS,
        instrument = instrument,
        month = currentMonth,
        planned = updatedBudgetRows.sumColumn(false) { it.planned },
        budget = updatedBudgetRows.sumColumn(false) { it.budget },
        rest = updatedBudgetRows.sumColumn(false) { it.rest },
        fact = updatedBudgetRows.sumColumn(false) { it.fact },
        progress = progress
    )
    val totalIncomeAndTransfers = BudgetRow(
        rowId = "00000000-0000-0000-0000-000000000003",
        type = BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS,
        instrument = instrument,
        month = currentMonth,
        planned = updatedBudgetRows.sumColumn(true) { it.planned },
        budget = updatedBudgetRows.sumColumn(true) { it.budget },
        rest = updatedBudgetRows.sumColumn(true) { it.rest },
        fact = updatedBudgetRows.sumColumn(true) { it.fact },
        progress = progress
    )
    // The totals are computed before they are appended, and sumColumn ignores their types anyway,
    // so neither is counted into the other.
    updatedBudgetRows += totalOutcomeAndTransfers
    updatedBudgetRows += totalIncomeAndTransfers
    // Each column is income total minus outcome total. For example, an income budget of 5000 and
    // an outcome budget of 3000 give 2000. planned is not passed here.
    val netIncome = BudgetRow(
        rowId = "00000000-0000-0000-0000-000000000006",
        type = BudgetRow.Type.NET_INCOME,
        instrument = instrument,
        month = currentMonth,
        budget = totalIncomeAndTransfers.budget - totalOutcomeAndTransfers.budget,
        rest = totalIncomeAndTransfers.rest - totalOutcomeAndTransfers.rest,
        fact = totalIncomeAndTransfers.fact - totalOutcomeAndTransfers.fact,
        progress = progress
    )
    updatedBudgetRows += netIncome
    // The balance argument shifts only the month figure. With balanceAtMonth 10000, balance 500
    // and balanceToday 9000, the row gets budget 10500, rest 1500 and fact 9000.
    val (balanceToday, balanceAtMonth) = service.balances(currentMonth)
    updatedBudgetRows += BudgetRow(
        rowId = "00000000-0000-0000-0000-000000000007",
        type = BudgetRow.Type.BALANCE,
        instrument = instrument,
        month = currentMonth,
        budget = balanceAtMonth + balance,
        rest = balanceAtMonth + balance - balanceToday,
        fact = balanceToday,
        progress = progress
    )
    return updatedBudgetRows
}

/**
 * Reverses describeRowType for the editable row types; lastUsedAccount is used only by debt rows.
 * planned still includes processed from mapBudgetServiceRows and is passed back unchanged. Two
 * positions of BudgetRowImpl are filled with zero.
 */
internal fun BudgetRow.toServiceRow(lastUsedAccount: String): ServiceBudgetRow? = when (type) {
    BudgetRow.Type.TOTAL_OUTCOME -> ServiceBudgetRow.RowId(ServiceBudgetRow.Type.TagTotal, isIncome = false)
    // A tag row whose id equals the fixed id that describeRowType assigns when tagId is null maps
    // back to a null tagId, so the round trip keeps it null.
    BudgetRow.Type.OUTCOME -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Tag(rowId.takeUnless { it == "00000000-0000-0000-0000-000000000000" }),
        isIncome = false
    )

    BudgetRow.Type.OUTCOME_TRANSFER -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(AccountId.IdAccountId(rowId)),
        isIncome = false
    )

    // Debt row ids are built as "<normalized payee>-<instrument>", so the part after the
    // normalized payee and '-' is taken as the instrument id. title must be non-null for debt rows.
    BudgetRow.Type.OUTCOME_DEBT -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(
            AccountId.PayeeId(
                TransactionPayee(null, title!!),
                rowId.removePrefix("${title.normalize()}-"),
                lastUsedAccount
            )
        ),
        isIncome = false
    )

    // Fee rows map back to a Transfer with a null account, which is the case describeRowType reads
    // as a fee.
    BudgetRow.Type.OUTCOME_FEE -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(null),
        isIncome = false
    )

    BudgetRow.Type.TOTAL_INCOME -> ServiceBudgetRow.RowId(ServiceBudgetRow.Type.TagTotal, isIncome = true)
    BudgetRow.Type.INCOME -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Tag(rowId.takeUnless { it == "00000000-0000-0000-0000-000000000000" }),
        isIncome = true
    )

    BudgetRow.Type.INCOME_TRANSFER -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(AccountId.IdAccountId(rowId)),
        isIncome = true
    )

    BudgetRow.Type.INCOME_DEBT -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(
            AccountId.PayeeId(
                TransactionPayee(null, title!!),
                rowId.removePrefix("${title.normalize()}-"),
                lastUsedAccount
            )
        ),
        isIncome = true
    )

    BudgetRow.Type.INCOME_FEE -> ServiceBudgetRow.RowId(
        ServiceBudgetRow.Type.Transfer(null),
        isIncome = true
    )

    // These rows come only from mapBudgetServiceRows and have no service counterpart, so the let
    // below is skipped and the result is null.
    BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS,
    BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS,
    BudgetRow.Type.BALANCE,
    BudgetRow.Type.NET_INCOME,
    -> null
}?.let { rowId ->
    BudgetRowImpl(
        rowId,
        Decimal.zero,
        planned,
        budget,
        Decimal.zero,
        fact,
        isLocked,
        isHidden
    )
}

/**
 * When several rows share an id, the lookup keeps the first one. A parent id that is missing from
 * the map, or that belongs to an excluded type, falls back to the row itself in compareRows.
 */
internal fun List<BudgetRow>.sortRows(): List<BudgetRow> {
    // Rows that other rows may reference as their parent, keyed by row id
    val rowsById = filter {
        when (it.type) {
            BudgetRow.Type.OUTCOME_DEBT,
            BudgetRow.Type.OUTCOME_TRANSFER,
            BudgetRow.Type.INCOME_DEBT,
            BudgetRow.Type.INCOME_TRANSFER,
            BudgetRow.Type.OUTCOME,
            BudgetRow.Type.INCOME,
            BudgetRow.Type.OUTCOME_FEE,
            BudgetRow.Type.INCOME_FEE
            -> true

            BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS,
            BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS,
            BudgetRow.Type.TOTAL_OUTCOME,
            BudgetRow.Type.TOTAL_INCOME,
            BudgetRow.Type.BALANCE,
            BudgetRow.Type.NET_INCOME,
            -> false
        }
    }.groupBy { it.rowId }.mapValues { it.value[0] }
    fun compareRows(i: BudgetRow, j: BudgetRow): Int {
        // Type order follows the enum declaration, so the groups appear in the order the types are
        // declared.
        val typeDiff = i.type.ordinal - j.type.ordinal
        if (typeDiff != 0) {
            return typeDiff
        }
        val parentComp: Int = when {
            // A parent always sorts before its own child, whatever their titles.
            j.rowId == i.parent -> 1
            i.rowId == j.parent -> -1
            else -> 0
        }
        if (parentComp != 0) {
            return parentComp
        }
        // Unrelated rows compare by their group head, which is the parent if it is found and
        // otherwise the row itself. Children therefore stay next to their parent.
        val iFirst = i.parent?.let { rowsById[it] } ?: i
        val jFirst = j.parent?.let { rowsById[it] } ?: j
        val titleComp = (iFirst.title ?: "").compareTo(jFirst.title ?: "")
        if (titleComp != 0) {
            return titleComp
        }
        // Two groups with equal titles are separated by head id, so their members do not
        // interleave.
        val rowIdComp = iFirst.rowId.compareTo(jFirst.rowId)
        if (rowIdComp != 0) {
            return rowIdComp
        }
        // Reached only within one group, so the children of one parent are ordered by their own
        // titles.
        return (i.title ?: "").compareTo(j.title ?: "")
    }

    return sortedWith { a, b -> compareRows(a, b) }
}

// Share of the month passed by today, or 0 when today lies outside the month
private fun getPeriodFraction(currentMonth: MonthPeriod, today: PlatformDate): Double {
    // Counts today as a whole day. In a 30-day month with today on the 10th, daysBetween gives 9,
    // and (9 + 1) / 30 ≈ 0.333; the last day gives 1.0.
    return currentMonth.periodAt(today).takeIf { it.compareTo(currentMonth) == 0 }?.let {
        val monthDays = it.shift(1).startDate.daysBetween(it.startDate).toFloat()
        (today.daysBetween(it.startDate).toFloat() + 1).toDouble() / monthDays
    } ?: 0.0
}

/**
 * Returns the display id, type and title for a service row id. Totals, fees and tags without a
 * tagId each get a fixed id. Debt ids are built from the normalized payee title and the
 * instrument, and toServiceRow takes them apart again.
 */
private fun describeRowType(
    rowId: ServiceBudgetRow.RowId,
    service: BudgetService
): Triple<String, BudgetRow.Type, String?> {
    return when (rowId.type) {
        ServiceBudgetRow.Type.TagTotal -> Triple(
            "00000000-0000-0000-0000-000000000002",
            if (rowId.isIncome) {
                BudgetRow.Type.TOTAL_INCOME
            } else {
                BudgetRow.Type.TOTAL_OUTCOME
            },
            null
        )

        is ServiceBudgetRow.Type.Tag -> {
            // The title is null when tagId is null or the tag is missing from service.tags.
            val tag = rowId.type.tagId?.let { service.tags[it] }
            Triple(
                rowId.type.tagId ?: "00000000-0000-0000-0000-000000000000",
                if (rowId.isIncome) BudgetRow.Type.INCOME else BudgetRow.Type.OUTCOME,
                tag?.title
            )
        }

        is ServiceBudgetRow.Type.Transfer -> when (val id = rowId.type.accountId) {
            // A Transfer with no account is read as a fee.
            null -> Triple(
                "00000000-0000-0000-0000-000000000001",
                if (rowId.isIncome) BudgetRow.Type.INCOME_FEE else BudgetRow.Type.OUTCOME_FEE,
                null
            )

            is AccountId.IdAccountId -> Triple(
                id.id,
                if (rowId.isIncome) BudgetRow.Type.INCOME_TRANSFER else BudgetRow.Type.OUTCOME_TRANSFER,
                service.accounts[id.id]?.title
            )

            is AccountId.PayeeId -> Triple(
                "${id.payee.title.normalize()}-${id.instrumentId}",
                if (rowId.isIncome) BudgetRow.Type.INCOME_DEBT else BudgetRow.Type.OUTCOME_DEBT,
                id.payee.title
            )
        }
    }
}

/**
 * Sums a column over one side only. With isIncome = false, a TOTAL_OUTCOME of 800 and an outcome
 * fee of 20 give 820, and income rows add zero.
 */
private fun List<BudgetRow>.sumColumn(
    isIncome: Boolean,
    selector: (BudgetRow) -> Decimal
): Decimal {
    var sum = Decimal.zero
    for (element in this) {
        sum += when (element.type) {
            BudgetRow.Type.TOTAL_OUTCOME,
            BudgetRow.Type.OUTCOME_TRANSFER,
            BudgetRow.Type.OUTCOME_DEBT,
            BudgetRow.Type.OUTCOME_FEE,
            -> if (isIncome) Decimal.zero else selector(element)

            BudgetRow.Type.TOTAL_INCOME,
            BudgetRow.Type.INCOME_TRANSFER,
            BudgetRow.Type.INCOME_DEBT,
            BudgetRow.Type.INCOME_FEE,
            -> if (isIncome) selector(element) else Decimal.zero

            // Tag rows are already counted in the tag totals
            BudgetRow.Type.OUTCOME,
            BudgetRow.Type.INCOME,
            BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS,
            BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS,
            BudgetRow.Type.BALANCE,
            BudgetRow.Type.NET_INCOME,
            -> Decimal.zero
        }
    }
    return sum
}
