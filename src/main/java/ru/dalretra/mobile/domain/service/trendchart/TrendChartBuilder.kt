/*
 * Computes a trend chart of one tag's income or outcome over the given period and the three before
 * it. calculateAmounts fetches the tagged transactions of those four periods and sums their
 * positive amounts per period, both in full and only up to the same relative day as the given
 * date. build turns the sums into items, trims empty earliest periods and derives a trend with a
 * percentage against it. It then looks up the tag title and adds the budget row figures.
 */
package ru.dalretra.mobile.domain.service.trendchart

import amount.Amount
import range.DateRange
import ru.dalretra.mobile.domain.interactor.prediction.plusMonths
import ru.dalretra.mobile.domain.interactor.prediction.sign
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.BasePredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.mean
import ru.dalretra.mobile.platform.monthsSince
import ru.dalretra.mobile.platform.trend

internal class TrendChartBuilder(
        private val context: ManagedObjectContext,
        private val budgetRow: BudgetRow,
        private val type: MoneyObject.Type,
        private val date: PlatformDate,
        private val tag: String?,
        private val periodLength: Int
) {
    /**
     * Loaded on first use and reused by both methods for the user's currency.
     */
    private val user: User by lazy {
        context.getUser()
    }

    private fun calculateAmounts(period: MonthPeriod): Pair<Array<Decimal>, Array<Decimal>> {
        val filter = MoneyObjectPredicate.accountFiltersEverything(context)
        // Spans from the start of the period three steps back to the start of the next one, so
        // four periods, matching the size-4 arrays below.
        val range = DateRange(period.shift(-3).startDate, period.shift(1).startDate)
        val request = FetchRequest(
                Transaction::class,
                TransactionFilter2(
                        dateRange = range,
                        ignoreAccounts = filter,
                        tags = listOf(tag)
                ),
                requiredPropertyKeys = setOf(MoneyObject.incomeProperty, MoneyObject.incomeAccountProperty, MoneyObject.outcomeProperty, MoneyObject.outcomeAccountProperty, MoneyObject.tagProperty, MoneyOperation.stateProperty),
                emptyList(),
                0,
                0
        )
        val isIncome = type == MoneyObject.Type.INCOME
        val amountsWithTransfer = Array(4) { Decimal.ZERO }
        val amountsWithoutTransfer = Array(4) { Decimal.ZERO }
        val calc = CalculationContext(filter)
        context.fetch(request).forEach { transaction ->
            if (transaction.tag?.id == tag) {
                var (income, outcome) = splitAmounts(transaction, user.currency, calc)
                // For outcome charts the outcome amount replaces the income value, so the rest of
                // the loop handles a single amount.
                if (!isIncome) {
                    income = outcome
                }
                if (income.signum() > 0) {
                    // number of periods between the transaction's period and the given one
                    val index = -MonthPeriod(transaction.date, periodLength).unitsSince(period)
                    amountsWithTransfer[index] += income
                    // The partial array gets the amount only when it is dated before the day after
                    // the date moved index months back: for index 2 and a date on the 15th, the
                    // cutoff is the 16th two months earlier.
                    if (date.plusMonths(-index).addDays(1) > transaction.date) {
                        amountsWithoutTransfer[index] += income
                    }
                }
            }
        }
        // The first element holds the partial sums and the second the full sums; build pairs index
        // i with the period i steps before the given one.
        return Pair(amountsWithoutTransfer, amountsWithTransfer)
    }

    internal fun build(): TrendChart {
        val monthPeriod = MonthPeriod(date, periodLength)
        val (incomeAmountWithoutTransfer, budgetedAmount) = calculateAmounts(monthPeriod)
        // Items run from earliest to latest: it 0 reads index 3, the period three steps back, and
        // it 3 reads index 0, the given period.
        val items = Array(4) { (3 - it).let { index ->
            TrendChart.Item(
                Amount(incomeAmountWithoutTransfer[index], user.currency.instrument),
                Amount(budgetedAmount[index], user.currency.instrument),
                monthPeriod.shift(-index)
            )
        } }
        // Drops the earliest periods while their full sum is zero, keeping at least one: full sums
        // of 5, 0, 0, 0 for indices 0 to 3 leave size 1.
        var size = 4
        while (size > 1) {
            val amount = budgetedAmount[size - 1]
            if (amount.signum() != 0) break
            size--
        }
        val usedItems = items.takeLast(size)
        // The earliest used item is left out of the trend input.
        val values = usedItems.drop(1).mapTo(mutableListOf()) {
            it.value.value
        }
        // There is no trend when there are no values, their mean is zero, or the last two are both
        // zero. With a single value, the second index is only reached if that value is zero, and
        // then the mean check has already given null. Otherwise the weight is 3 / (count + 1), for
        // example 0.75 for three values, and the result is rounded to two places.
        val valueTrend = if (values.isEmpty() || sign(values.mean()) == 0 || (values.last().signum() == 0 && values[values.size - 2].signum() == 0)) null
                         else Amount(Decimal(values.trend(3.0 / (values.size + 1.toDouble()))).setScale2(2, RoundingMode.HALF_UP), user.currency.instrument)
        // Fetches with the predicate class matching Tag2's model and takes the first result's
        // title; the result is null when no tag is set or nothing is found.
        val tagTitle = tag?.let { tagId ->
            val model = Model.from(Tag2::class)
            val predicate: BasePredicate = when (model) {
                Model.ACCOUNT -> AccountPredicate(listOf(tagId))
                Model.COMPANY -> CompanyPredicate(listOf(tagId))
                Model.CONNECTION -> ConnectionPredicate(listOf(tagId))
                Model.INSTRUMENT -> InstrumentPredicate(listOf(tagId))
                Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(tagId))
                Model.MERCHANT -> MerchantPredicate(listOf(tagId))
                Model.NOTIFICATION -> NotificationPredicate(listOf(tagId))
                Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(tagId))
                Model.TAG -> TagPredicate(listOf(tagId))
                Model.TRANSACTION -> TransactionFilter2(listOf(tagId))
                Model.USER -> UserPredicate(listOf(tagId))
                else -> throw UnsupportedOperationException("could not create filter for model $model")
            }
            context.fetch(FetchRequest(Tag2::class, predicate, emptySet(), emptyList(), 1, 0)).firstOrNull()?.title
        }
        // Stays 100 when there is no trend or the trend is zero. Otherwise it is how far the given
        // period's partial value lies from the trend in percent: 120 against 100 gives 20.
        var percentToTrend = 100.0
        if (valueTrend != null && valueTrend.value.signum() != 0) {
            percentToTrend = items.last().value.value.toDouble()*100.0 / valueTrend.value.toDouble() - 100.0
        }
        // The residue is the balance minus the amount, floored at zero; the period length is the
        // months from the period start to the date, plus one.
        return TrendChart(
            items.toList(),
            Decimal(percentToTrend).setScale2(0, RoundingMode.HALF_UP),
            Amount(maxOf(budgetRow.balance.subtract2(budgetRow.amount), Decimal.ZERO), user.currency.instrument),
            Amount(budgetRow.balance, user.currency.instrument),
            tagTitle,
            date.monthsSince(MonthPeriod(date, periodLength).startDate) + 1,
            if (type == MoneyObject.Type.INCOME) TrendChart.Type.INCOME else TrendChart.Type.OUTCOME
        )
    }

    companion object
}
