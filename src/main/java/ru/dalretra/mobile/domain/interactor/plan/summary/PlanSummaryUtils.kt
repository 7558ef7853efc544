/*
 * Turns a month's plan and fact data into view data for a plan summary screen: a daily chart, bar
 * widths for budget rows, row view objects and operation view objects. createPlanSummaryChart
 * builds the daily chart. chartRange merges the bounds of both series from valueBounds and rounds
 * them through AxisRange. chartValue then scales every point against that range, and axisValues
 * picks three labels. getDaysInPeriod supplies the x positions that the today and selected indexes
 * point into, while createChart, the toSummaryRow extensions and dayPosition serve individual
 * budget rows.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import chart.AxisRange
import app.budget.Instrument2 as Instrument
import amount.Amount
import operation.FactOperation
import ru.dalretra.mobile.domain.service.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays as advance
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.isValid
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

/**
 * When either series is null, the chart uses a fixed 0..100000 range, zero-filled series of one
 * value per day, and type ZERO. Otherwise the type comes from comparing the period with
 * defaultPeriod: an earlier period shows FACT, a later one PLAN, and the same one COMBO. A today
 * that falls outside the days becomes a null index.
 */
fun createPlanSummaryChart(
    period: MonthPeriod,
    planPoints: List<Pair<PlatformDate, Decimal>>?,
    factPoints: List<Pair<PlatformDate, Decimal>>?,
    today: PlatformDate,
    defaultPeriod: Period,
    selectedDay: PlatformDate? = null,
): PlanSummaryChart {
    val isEmpty = planPoints == null || factPoints == null
    val (minValue, maxValue) = if (isEmpty) {
        Decimal.ZERO to Decimal(100000)
    } else {
        chartRange(factPoints, planPoints)
    }
    val days = getDaysInPeriod(period)
    val todayIndex = days.indexOf(today)
    val selectedIndex = selectedDay?.let { days.indexOf(it) }
    val periodOrder = period.compareTo(defaultPeriod)
    val range = (maxValue - minValue).toFloat()
    // share of the chart height that lies below the zero line
    val zeroPosition = if (maxValue.signum() == 0) {
        1f
    } else if (minValue.signum() == 0) {
        0f
    } else {
        // With min -200 and max 800, this gives 200 / 1000 = 0.2 of the height below zero.
        minValue.abs().toFloat() / (maxValue.toFloat() - minValue.toFloat())
    }
    val yAxisValues = axisValues(minValue, maxValue)
    val factValues = factPoints?.map { chartValue(it.second, range, minValue) }
        ?: Array(days.size) { 0f }.toList()
    val planValues = planPoints?.map { chartValue(it.second, range, minValue) }
        ?: Array(days.size) { 0f }.toList()
    val type = if (isEmpty) {
        PlanSummaryChart.Type.ZERO
    } else {
        when (periodOrder.sign) {
            -1 -> PlanSummaryChart.Type.FACT
            1 -> PlanSummaryChart.Type.PLAN
            else -> PlanSummaryChart.Type.COMBO
        }
    }
    return PlanSummaryChart(
        days,
        yAxisValues,
        zeroPosition,
        factValues,
        planValues,
        type,
        if (todayIndex >= 0) todayIndex else null,
        selectedIndex,
    )
}

/**
 * Both bounds start at zero, so the result always includes zero, and a null list yields (0, 0).
 */
private fun valueBounds(points: List<Pair<PlatformDate, Decimal>>?): Pair<Decimal, Decimal> {
    var minValue = Decimal.ZERO
    var maxValue = Decimal.ZERO
    if (points != null) {
        for (point in points) {
            val value = point.second
            if (value < minValue) {
                minValue = value
                continue
            }
            if (value > maxValue) {
                maxValue = value
            }
        }
    }
    return minValue to maxValue
}

// normalized height of a point, shifted up when the axis goes below zero
private fun chartValue(value: Decimal, range: Float, minValue: Decimal): Float =
    if (abs(range) < 0.01) {
        0f
    } else if (minValue.signum() < 0) {
        (abs(minValue.toFloat()) + value.toFloat()) / range
    } else {
        value.toFloat() / range
    }

/**
 * When the range crosses zero, the middle label is zero so it lines up with the zero line.
 * Otherwise it is the midpoint, so 0..800 gives 400.
 */
private fun axisValues(minValue: Decimal, maxValue: Decimal): List<Decimal> =
    if (minValue.signum() < 0 && maxValue.signum() > 0) {
        listOf(minValue, Decimal.ZERO, maxValue)
    } else {
        listOf(minValue, Decimal((maxValue.toDouble() + minValue.toDouble()) / 2), maxValue)
    }

/**
 * The maximum is held at zero when both series are non-positive. The result is the rounded
 * AxisRange bounds, not the raw extremes.
 */
private fun chartRange(
    firstPoints: List<Pair<PlatformDate, Decimal>>?,
    secondPoints: List<Pair<PlatformDate, Decimal>>?,
): Pair<Decimal, Decimal> {
    val (firstMin, firstMax) = valueBounds(firstPoints)
    val (secondMin, secondMax) = valueBounds(secondPoints)
    val maxValue = if (firstMax.signum() <= 0 && secondMax.signum() <= 0) {
        Decimal.ZERO
    } else {
        maxOf(secondMax, firstMax)
    }
    val minValue = if (secondMin.signum() >= 0 && firstMin.signum() >= 0) {
        Decimal.ZERO
    } else {
        minOf(secondMin, firstMin)
    }
    var scale = AxisRange(minValue.toDouble(), maxValue.toDouble(), 5.0)
    // A span under 1 would flatten the chart, so it is replaced by 0..max+10.
    if (scale.max - scale.min < 1.0) {
        scale = AxisRange(0.0, maxValue.toDouble() + 10.0, 5.0)
    } else if (maxValue.signum() > 0 && abs(scale.max - maxValue.toDouble()) < 1.0 ||
        minValue.signum() < 0 && abs(scale.min - minValue.toDouble()) < 1.0
    ) {
        // leave some space between the extreme values and the chart border
        scale = AxisRange(minValue.toDouble() * 1.1, maxValue.toDouble() * 1.1, 5.0)
    }
    return Decimal(scale.min) to Decimal(scale.max)
}

/**
 * Invalid decimals become zero, so amounts shown in rows always hold a number.
 */
internal fun Decimal.orZero() = if (isValid) this else Decimal.ZERO

/**
 * Starts one day before the interval start so the first loop step adds the start itself. The end
 * is exclusive, so an interval from the 1st of a month to the 1st of the next yields every day of
 * that month.
 */
internal fun getDaysInPeriod(period: MonthPeriod) = buildList {
    var date = period.interval.start.advance(days = -1)
    while (true) {
        date = date.advance(days = 1)
        if (date >= period.interval.end) {
            break
        }
        add(date)
    }
}

/**
 * Income and outcome take group and sort order from the first tag, join all tag names, and show
 * income when it is positive, otherwise outcome. DEBT uses income with the income account, and
 * LOAN uses outcome with the outcome account. Transfers carry both sides.
 */
internal fun FactOperation.toVO(): FactOperationVO = when (type) {
    MoneyObject.Type.INCOME,
    MoneyObject.Type.OUTCOME,
    -> FactOperationVO.Transaction(
        id,
        tags?.firstOrNull()?.parentName,
        tags?.firstOrNull()?.sortOrder,
        tags?.joinToString { it.name } ?: "",
        if (income.sign > 0) income else outcome,
        date,
        "",
        outcomeAccount.title,
        payee?.title,
        comment,
    )
    MoneyObject.Type.LOAN,
    MoneyObject.Type.DEBT,
    -> FactOperationVO.Debt(
        id,
        if (type == MoneyObject.Type.LOAN) DebtType.LOAN else DebtType.DEBT,
        payee!!.title,
        if (type == MoneyObject.Type.DEBT) income else outcome,
        date,
        "",
        (if (type == MoneyObject.Type.DEBT) incomeAccount else outcomeAccount).title,
        comment,
    )
    MoneyObject.Type.TRANSFER -> FactOperationVO.Transfer(
        id,
        "",
        outcomeAccount.title,
        incomeAccount.title,
        outcome,
        income,
        date,
        "",
        comment,
    )
}

/**
 * An invalid budget - fact sets left to zero and fact to the budget before any widths are
 * computed. When spending is over budget, excessValue is the overspend share of the larger amount,
 * clamped to 0.03..0.97, and value fills the rest. For example, budget 1000 and fact 1250 give
 * left -250 and 250 / 1250 = 0.2 excess with 0.8 fact. When spending is under budget, value is
 * fact / maximum, so 400 of 1000 gives 0.4.
 */
fun createChart(
    budget: Decimal,
    fact: Decimal,
    isIncome: Boolean,
    isForecast: Boolean,
    plannedSum: Decimal,
    dayPosition: Float?,
    mainCurrency: Instrument.Data
): PlanSummaryRow.Chart {
    // The parameter is shadowed so the invalid-remainder branch can reassign it.
    @Suppress("NAME_SHADOWING")
    var fact = fact
    var left = budget - fact
    if (!left.isValid) {
        left = Decimal.ZERO
        fact = budget
    }
    val maximum = maxOf(budget, fact).toFloat()
    val factWidth: Float
    val budgetWidth: Float
    if (maximum < 0.01f) {
        factWidth = 0f
        budgetWidth = 0f
    } else if (budget.isValid) {
        if (left.signum() < 0) {
            val cumulativeLength = abs(left.toFloat()) / maximum
            budgetWidth = min(0.97f, max(cumulativeLength, 0.03f))
            factWidth = 1 - budgetWidth
        } else {
            factWidth = fact.toFloat() / maximum
            budgetWidth = 0f
        }
    } else {
        // A budget that is not valid shows a full excess bar and no fact bar.
        factWidth = 0f
        budgetWidth = 1f
    }
    return PlanSummaryRow.Chart(
        value = factWidth,
        excessValue = budgetWidth,
        isIncome = isIncome,
        planSum = Amount(budget, mainCurrency),
        isForecast = isForecast,
        paymentsSum = Amount(plannedSum, mainCurrency),
        isNotEnoughForPayments = plannedSum > left,
        dayPosition = dayPosition,
    )
}
/**
 * A TAG category with a parent gets the child icon. Otherwise it gets the category's own icon,
 * named by its name or, when that is null, by its title. Residue is shown through orZero, but the
 * shortage flag compares planned with the unmodified residue.
 */
fun PlanBudgetRow.Planned.toSummaryRow(chart: PlanSummaryRow.Chart?, mainCurrency: Instrument.Data): PlanSummaryRow = PlanSummaryRow(
    icon = when (category.type) {
        CategoryDO.Type.TAG -> when {
            category.id == "00000000-0000-0000-0000-000000000000" -> PlanSummaryRow.Icon.Uncategorized
            parentId != null -> PlanSummaryRow.Icon.ChildCategory
            else -> PlanSummaryRow.Icon.Category(
                id = category.icon,
                name = category.name ?: category.title
            )
        }
        CategoryDO.Type.ACCOUNT -> PlanSummaryRow.Icon.Transfer
    },
    title = category.title,
    isIncome = budgetId.isIncome,
    fact = Amount(fact, mainCurrency),
    plan = Amount(budget, mainCurrency),
    residue = Amount(residue.orZero(), mainCurrency),
    paymentsSum = Amount(planned, mainCurrency),
    isNotEnoughForPayments = planned > residue,
    budgetId = budgetId,
    planId = planId,
    chart = chart
)

/**
 * Transfer rows have no title, budgetId or chart. Their shortage flag compares planned with budget
 * - fact instead of residue.
 */
fun PlanBudgetRow.Transfer.toSummaryRow(mainCurrency: Instrument.Data): PlanSummaryRow = PlanSummaryRow(
    icon = when (type) {
        PlanBudgetRow.Transfer.Type.Savings -> PlanSummaryRow.Icon.Savings
        PlanBudgetRow.Transfer.Type.Loans -> PlanSummaryRow.Icon.Loans
        PlanBudgetRow.Transfer.Type.Debts -> PlanSummaryRow.Icon.Debt(isIncome = isIncome)
        PlanBudgetRow.Transfer.Type.Others -> PlanSummaryRow.Icon.Transfer
    },
    title = "",
    isIncome = isIncome,
    fact = Amount(fact, mainCurrency),
    plan = Amount(budget, mainCurrency),
    residue = Amount(residue, mainCurrency),
    paymentsSum = Amount(planned, mainCurrency),
    isNotEnoughForPayments = planned > (budget - fact),
    budgetId = null,
    planId = planId,
    chart = null,
)

/**
 * Returns null for days outside the period. Otherwise the gap to the period start is measured from
 * the day after `day`, so the given day itself is included, and it is divided by the period length
 * to give a fraction of the period.
 */
fun dayPosition(day: PlatformDate, period: MonthPeriod): Float? {
    return if (!period.containsDate(day)) {
        null
    } else {
        val daysFromStart = day
            .advance(days = 1)
            .daysBetween(period.startDate)
        daysFromStart.toFloat() / period.lengthInDays
    }
}
