/*
 * Builds budget data for each requested month. It reads income and expense balances into amounts
 * per direction and, when the month has plan items, turns them into display rows. Account-bound
 * items are folded into savings, loan, debt or other presets, and non-tag items are summed per
 * kind. Only preset keys not named in the service settings yield preset rows, zero-filled when no
 * item matches, and tag items follow as their own rows. Each month also carries the balance as of
 * its last day.
 */
package ru.dalretra.mobile.domain.interactor.plan.budget

import app.dalretra.period.Period
import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.UserSpace.TransferAccountPresetType
import ru.dalretra.mobile.domain.model.AccountId
import unnamed.CategoryState
import unnamed.Direction
import unnamed.LoanInfoUtils
import unnamed.MonthPlanData
import unnamed.PlanAmounts
import unnamed.PlanBudgetService
import unnamed.PlanItem
import unnamed.PlanKey
import unnamed.PlanKind
import unnamed.PlanRow
import unnamed.ValueHolder

/**
 * Works as a suspend function of a coroutine scope. The scope argument is not read, and every
 * month in monthsToFetch gets an entry in the result, in list order.
 */
internal class PlanBudgetInteractorFetchBudgetSynchronizedBudgetsDataClosure(
    private val service: PlanBudgetService,
    private val monthsToFetch: List<Period>,
    private val interactor: PlanBudgetInteractor,
    private val plans: Map<Period, List<PlanItem>>,
) : suspend (CoroutineScope) -> Map<Period, MonthPlanData> {

    override suspend fun invoke(scope: CoroutineScope): Map<Period, MonthPlanData> {
        // Currency, tags and accounts are read once and shared by all months, so every ValueHolder
        // built here uses the same currency.
        val currency = service.store.user().currency()
        val tagsById = service.store.tags()
        val accountsById = service.store.accounts()
        return monthsToFetch.associateWith { month ->
            val balances = service.balancesFor(month, null, setupMode = true)
            // The plan field holds the balance's end value, next to its current and start values.
            val actualByDirection = interactor.directions.associateWith { direction ->
                val b = if (direction.isIncome) balances.income else balances.expense
                PlanAmounts(
                    current = ValueHolder(b.current, currency),
                    start = ValueHolder(b.start, currency),
                    plan = ValueHolder(b.end, currency),
                )
            }
            val cflPlans = plans[month]
            // A month missing from plans gets null rows, not an empty map.
            val rowsByDirection = if (cflPlans != null) {
                // Empty kinds and the exchange-difference preset are dropped first, so they never
                // reach the rows or the counterpart lookup.
                val changedPlans = cflPlans
                    .filter { it.key.kind != PlanKind.Empty && it.key.kind != PlanKind.Preset(TransferAccountPresetType.EXCHANGE_DIFF) }
                    .map { el ->
                        val kind = el.key.kind
                        if (kind.isAssigned()) {
                            // Plans bound to an account are shown under the preset matching the account
                            val type = when (val accountId = (kind as? PlanKind.Account)?.accountId) {
                                // A null type leaves the item unchanged. This happens for an
                                // Account kind with no id and for an assigned kind that is not an
                                // Account.
                                null -> null
                                is AccountId.Debt -> PlanKind.Preset(TransferAccountPresetType.DEBT)
                                is AccountId.Regular -> accountsById[accountId.id]!!.let { account ->
                                    when {
                                        // Savings is checked first, so a savings account that is
                                        // also a loan still goes under SAVINGS. A Regular id
                                        // missing from accountsById throws at the !! above.
                                        account.isSavings() -> PlanKind.Preset(TransferAccountPresetType.SAVINGS)
                                        (account.type() == Account.Type.LOAN || LoanInfoUtils.isLoan(account.loanInfo())) ->
                                            PlanKind.Preset(TransferAccountPresetType.LOAN)

                                        else -> PlanKind.Preset(TransferAccountPresetType.OTHER)
                                    }
                                }
                            }
                            type?.let { el.copy(key = el.key.copy(kind = it)) } ?: el
                        } else el
                    }
                // Starts with all eight preset keys, one per preset type and income flag. What
                // remains after the settings loop decides which preset rows each direction shows.
                val missingItems = mutableSetOf(
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.SAVINGS), true),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.LOAN), true),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.DEBT), true),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.OTHER), true),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.SAVINGS), false),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.LOAN), false),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.DEBT), false),
                    PlanKey(PlanKind.Preset(TransferAccountPresetType.OTHER), false),
                )
                // Presets listed in the plan settings are left out
                for (setting in service.settings) {
                    missingItems.remove(
                        when (setting.ordinal) {
                            // Ordinals 1 to 8 map to the eight keys in the same order as the set
                            // above; any other ordinal removes nothing.
                            1 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.SAVINGS), true)
                            2 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.LOAN), true)
                            3 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.DEBT), true)
                            4 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.OTHER), true)
                            5 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.SAVINGS), false)
                            6 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.LOAN), false)
                            7 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.DEBT), false)
                            8 -> PlanKey(PlanKind.Preset(TransferAccountPresetType.OTHER), false)
                            else -> null
                        },
                    )
                }
                // Used only to test whether an item's counterpart key is itself among the kept
                // items, so duplicate keys do not change the result.
                val changedPlansByKey = changedPlans.associateBy { it.key }
                // Tag rows are collected per direction. getValue below throws if an item's income
                // flag has no matching entry in interactor.directions.
                val fixedCategories = interactor.directions.associateWith { mutableListOf<PlanRow>() }
                val other = mutableListOf<PlanItem>()
                for (el in changedPlans) {
                    val kind = el.key.kind
                    if (kind is PlanKind.Tag) {
                        val tag = tagsById[kind.tagId]
                        fixedCategories.getValue(Direction(el.key.isIncome)) += PlanRow(
                            el.key,
                            when {
                                // A counterpart present among this month's items takes precedence
                                // over the tag's own colour and title. With no counterpart and an
                                // unknown tag id, the state is None and the title is empty.
                                changedPlansByKey[el.counterpart] != null -> CategoryState.Existing
                                tag != null -> CategoryState.Custom(tag.color(), tag.title())
                                else -> CategoryState.None
                            },
                            tag?.icon(),
                            tag?.title().orEmpty(),
                            el.hidden,
                            ValueHolder(el.amount, currency),
                            ValueHolder(el.amountTo, currency),
                            el.counterpart?.takeIf { it.kind != PlanKind.Empty },
                            false,
                        )
                    } else {
                        // Presets, remapped account items and any other non-tag kinds are
                        // collected here, to be summed per direction.
                        other += el
                    }
                }
                val missingByDirection = missingItems.groupBy { it.isIncome }
                val presetRows = interactor.directions.associateWith { direction ->
                    val isIncome = direction.isIncome
                    val summedRows = other.mapNotNull { el ->
                        if (el.key.isIncome != isIncome) return@mapNotNull null
                        // Any Account kind still present, whatever its id, is rekeyed to
                        // Account(null), so all of them fall into one group per direction.
                        val key = if (el.key.kind is PlanKind.Account) el.key.copy(kind = PlanKind.Account(null)) else el.key
                        val kind = el.key.kind
                        PlanRow(
                            key,
                            if (kind is PlanKind.Preset) CategoryState.forPreset(kind.type, isIncome) else CategoryState.Unknown,
                            null,
                            "",
                            el.hidden,
                            ValueHolder(el.amount, currency),
                            ValueHolder(el.amountTo, currency),
                            null,
                            isExpanded = false,
                        )
                    }.groupBy { it.key.kind }.values.map { rows ->
                        val first = rows.first()
                        // Rows sharing a kind collapse into one row: amounts and target amounts
                        // are summed, and the row is hidden if any part is. For example, expense
                        // items of 100 and 250 on two savings accounts become one SAVINGS row of
                        // 350.
                        PlanRow(
                            first.key,
                            first.category,
                            null,
                            "",
                            rows.any { it.hidden },
                            first.amount.copy(value = rows.fold(Decimal.ZERO) { res, it -> res.plus(it.amount.value) }),
                            first.amountTo.copy(value = rows.fold(Decimal.ZERO) { res, it -> res.plus(it.amountTo.value) }),
                            null,
                            isExpanded = first.isExpanded,
                        )
                    }.associateBy { it.key }
                    // Output follows the remaining preset keys, not summedRows. A summed row whose
                    // key is not among those keys is not emitted, such as the Account(null) row or
                    // a preset removed by settings.
                    missingByDirection[isIncome].orEmpty().map { key ->
                        summedRows[key] ?: run {
                            val kind = key.kind
                            // A preset with no matching item still gets a row, with zero amounts
                            // and not hidden.
                            PlanRow(
                                key,
                                if (kind is PlanKind.Preset) CategoryState.forPreset(kind.type, isIncome) else CategoryState.Unknown,
                                null,
                                "",
                                false,
                                ValueHolder(Decimal.ZERO, currency),
                                ValueHolder(Decimal.ZERO, currency),
                                null,
                                isExpanded = false,
                            )
                        }
                    }.sortedWith(planRowComparator())
                }
                // Each direction's list is the sorted preset rows followed by the tag rows in item
                // order.
                interactor.directions.associateWith { direction ->
                    presetRows.getValue(Direction(direction.isIncome)) + fixedCategories.getValue(Direction(direction.isIncome))
                }
            } else {
                null
            }
            // The closing balance is taken on the day before the next month starts, which is the
            // month's last day; for March that is 31 March.
            MonthPlanData(
                actualByDirection,
                rowsByDirection,
                ValueHolder(service.totalsAt(month.plus(1).startDate().addDays(-1)).balance, currency),
            )
        }
    }
}
