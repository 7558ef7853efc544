/*
 * Builds a tag notification for a transaction whose income and outcome account are the same. It
 * compares the amount of the transaction's first tag this month with earlier months. All inputs
 * come from the shared service: the transaction, the user's accounts, the current month's
 * transactions and the context. Every amount is split in the user's currency with one debt-only
 * context. The splits are summed for the whole month, for the tag, and per previous month up to
 * the same day of month. A moving average of those monthly sums, when there is enough data,
 * chooses the type, percent and total, and a smart budget adds budget ratios for outcomes.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

import range.DateRange
import amount.Amount
import ru.dalretra.mobile.domain.interactor.prediction.plusMonths
import ru.dalretra.mobile.platform.DateUtils.daysBetween as differenceInDays
import ru.dalretra.mobile.domain.interactor.prediction.sign
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.exponentialMovingAverage
import ru.dalretra.mobile.platform.DateUtils.plusDays
import ru.dalretra.mobile.platform.sum

class TagMeanNotifier(service: TransactionNotificationService) : NotificationFactory(service) {
    /**
     * Number of previous months averaged, which is also the size of previousSums and the bound a
     * valid offset must stay below.
     */
    private val meanMonths = 5

    override fun createNotification(): TransactionNotificationMarker? {
        val transaction = service.transaction
        // Only a transaction whose income and outcome account are the same is handled here, which
        // is also why posted below can use the income account's instrument.
        if (transaction.incomeAccount != transaction.outcomeAccount) {
            return null
        }
        // Ids of the user's accounts; only String items of the filterByUser result are kept, and
        // this set limits both the splits and the history fetch.
        val accountsFilter = MoneyObjectPredicate.filterByUser(service.accounts.values, service.user).filterIsInstance<String>().toSet()
        val calculationContext = CalculationContext(accountsFilter, debtOnly = true)
        val (income, outcome) = transaction.splitAmounts(service.user.currency, calculationContext)
        // A transaction with nothing on either side within these accounts yields no notification.
        if (income.signum() == 0 && outcome.signum() == 0) {
            return null
        }
        // The direction is fixed once: a positive income side means income, anything else outcome,
        // and every later sum takes only that side.
        val transactionIncome = income.signum() > 0

        var tagMonth = Decimal.zero
        var tagCurrentMonth = Decimal.zero
        var tagPreviousMonths = Decimal.zero

        // суммируем дохода/расхода доступной суммы за месяц
        service.monthTransactions.forEach { t ->
            val (splittedIncome, splittedOutcome) = t.splitAmounts(service.user.currency, calculationContext)
            val amount = if (transactionIncome) splittedIncome else splittedOutcome
            if (amount.signum() > 0) {
                // Month total of the chosen direction over all tags, used later as the denominator
                // when there is no average.
                tagMonth = tagMonth.add(amount)
                // Tags are compared by their first element only, so two untagged transactions
                // match because null equals null.
                if (t.tag?.firstOrNull() == transaction.tag?.firstOrNull()) {
                    tagCurrentMonth = tagCurrentMonth.add(amount)
                    val tMonthStartDate = plusDays(transaction.date, 1)
                    if (tMonthStartDate > t.date) {
                        tagPreviousMonths = tagPreviousMonths.add(amount)
                    }
                }
            }
        }

        // расчёт среднего дохода/расхода по предыдущим месяцам
        val previousSums = ArrayList<Decimal>().apply {
            // One zero slot per previous month, filled by offset in the loop below.
            repeat(meanMonths) { this += Decimal.zero }
        }

        val monthPeriod = MonthPeriod(transaction.date, service.monthStart)
        // Spans the meanMonths month periods before the transaction's one, ending where that
        // period starts.
        val dateRange = DateRange(
            monthPeriod.shift(-meanMonths).startDate,
            monthPeriod.startDate
        )
        // History is narrowed to the user's accounts and the transaction's first tag; an untagged
        // transaction passes a list holding null.
        val filter = TransactionFilter2(
            date = dateRange,
            accountIds = accountsFilter,
            tagIds = listOf(transaction.tag?.firstOrNull()?.id)
        )
        // Largest offset that had a matching transaction; -1 means none was found.
        var max = -1
        service.context.fetch(FetchRequest(Transaction::class, filter, emptySet(), emptyList(), 0, 0)).forEach { t ->
            if (t.tag?.firstOrNull() != transaction.tag?.firstOrNull()) {
                return@forEach
            }
            val tPeriod = MonthPeriod(t.date, service.monthStart)
            // A unitsSince of -1 gives offset 0 and -5 gives offset 4, so index 0 is the nearest
            // earlier month.
            val offset = -(tPeriod.unitsSince(monthPeriod) + 1)
            // An offset at or past meanMonths would overflow previousSums; the message reports
            // both month starts and the window the filter used.
            if (offset >= meanMonths) {
                throw Exception(
                    "Too big offset $offset of date ${t.date} (month start ${tPeriod.startDate}) from date ${transaction.date} (month start ${monthPeriod.startDate}). Valid mean calculation period is ${monthPeriod.startDate.plusMonths(-meanMonths)} - ${plusDays(monthPeriod.startDate, -1)} Filter period is from ${dateRange.start} to ${dateRange.end}. Month start is ${service.monthStart}."
                )
            }
            if (offset > max) {
                max = offset
            }
            // Moves the transaction date by the same number of months into t's period and takes
            // the day after as the bound. Example: transaction on the 15th, t on the 20th of an
            // earlier month; the bound is the 16th there, so t is skipped and each past month is
            // counted only up to the same day.
            val currentTMonthStartDate = transaction.date.plusMonths(tPeriod.unitsSince(monthPeriod))
            val tMonthStartDate = plusDays(currentTMonthStartDate, 1)
            if (tMonthStartDate > t.date) {
                val (splittedInc, splittedOut) = t.splitAmounts(service.user.currency, calculationContext)
                val amount = if (transactionIncome) splittedInc else splittedOut
                if (amount.signum() > 0) {
                    // Only positive amounts of the chosen direction are added to the slot.
                    previousSums[offset] = previousSums[offset].add(amount)
                }
            }
        }

        val incomeInstrument = transaction.incomeAccount.instrument.toData()
        val userInstrument = service.user.currency.toData()
        // Drops the slots older than the oldest month with data; with max = 2 this keeps the first 3
        // of 5 sums, and with max = -1 it keeps none, so average is null.
        val noEmptyData = previousSums.take(max + 1)
        // An average needs a nonzero total and data in at least one of the two nearest slots; the
        // || stops before index 1 is read whenever index 0 is nonzero.
        val average = if (noEmptyData.isNotEmpty() && sign(sum(noEmptyData)) != 0 &&
            (noEmptyData[0].signum() != 0 || noEmptyData[1].signum() != 0)) {
            // Reversed so the nearest month comes last; the factor is 3/(n+1), e.g. 0.75 for three
            // months and 0.5 for five, and the result is rounded to two places HALF_UP.
            Decimal(exponentialMovingAverage(noEmptyData.reversed(), 3.0 / (noEmptyData.size + 1.0)))
                .setScale(2, RoundingMode.HALF_UP)
        } else {
            null
        }

        // Without an average the percent is the tag's share of the month total, so 300 of 1200
        // gives 25. With a nonzero average it is the deviation from it, so 450 against 300 gives
        // 50 and 150 gives -50.
        val percentage = if (average == null) {
            tagCurrentMonth.toDouble() * 100.0 / tagMonth.toDouble()
        } else if (average == Decimal.zero) {
            // A zero average gives 0 when the tag has nothing this month and 100 otherwise.
            if (tagCurrentMonth.signum() == 0) {
                0.0
            } else {
                100.0
            }
        } else {
            (tagCurrentMonth.toDouble() * 100.0 / average.toDouble() - 100.0)
        }

        // Original invoice amount and instrument for the chosen side, when that side has an
        // invoice.
        val originNotification = if (transactionIncome && transaction.incomeInvoice != null) {
            Amount(transaction.incomeInvoice!!.sum, transaction.incomeInvoice!!.instrument.toData())
        } else if (!transactionIncome && transaction.outcomeInvoice != null) {
            Amount(transaction.outcomeInvoice!!.sum, transaction.outcomeInvoice!!.instrument.toData())
        } else {
            null
        }

        return TagNotification(
            transaction = transaction.id,
            type = when {
                transactionIncome -> {
                    if (average != null) TagNotification.Type.INCOME_TO_MEAN else TagNotification.Type.INCOME
                }
                // For outcome a positive smart budget takes precedence over the average, so
                // OUTCOME_TO_MEAN appears only without one.
                service.smartBudget != null && service.smartBudget.budget.signum() > 0 -> {
                    TagNotification.Type.OUTCOME_BUDGETED
                }
                average != null -> {
                    TagNotification.Type.OUTCOME_TO_MEAN
                }
                else -> TagNotification.Type.OUTCOME
            },
            month = monthPeriod,
            origin = originNotification,
            posted = Amount(if (transactionIncome) transaction.income else transaction.outcome, incomeInstrument),
            payee = transaction.merchant?.title ?: transaction.payee,
            tagTitle = transaction.tag?.firstOrNull()?.title,
            tagTotal = Amount(tagCurrentMonth, userInstrument),
            total = Amount(average ?: tagMonth, userInstrument),
            percent = Decimal(percentage).setScale(2, RoundingMode.HALF_UP),
            budgetData = if (!transactionIncome && service.smartBudget != null && service.smartBudget.budget.signum() != 0) {
                // Every ratio divides by the budget, which the nonzero check above guards. Example
                // with budget 1000 and fact 1200: the residue amount clamps to 0, and
                // overspentPercent is smartBudget.residue plus 200, capped at 1000, divided by
                // 1000. monthPercent divides the days from the period start to the day after
                // collector by the period length.
                TagNotification.BudgetData(
                    residue = Amount(
                        maxOf(service.smartBudget.budget.subtract(service.smartBudget.fact), Decimal.zero),
                        userInstrument
                    ),
                    residuePercent = service.smartBudget.residue.divide(service.smartBudget.budget),
                    blockedPercent = service.smartBudget.planned.add(service.smartBudget.processed)
                        .divide(service.smartBudget.budget),
                    overspentPercent = minOf(
                        service.smartBudget.residue.subtract(service.smartBudget.budget.subtract(service.smartBudget.fact)),
                        service.smartBudget.budget
                    ).divide(service.smartBudget.budget),
                    monthPercent = Decimal(differenceInDays(plusDays(service.collector, 1), monthPeriod.startDate))
                        .divide(Decimal(monthPeriod.lengthInDays))
                )
            } else null,
            accountTitle = transaction.incomeAccount.title,
            accountAvailable = Amount(if (transaction.incomeAccount.creditLimit.signum() > 0) {
                // A positive credit limit is added to the balance, e.g. limit 5000 and balance
                // -1200 give 3800.
                transaction.incomeAccount.creditLimit.add(transaction.incomeAccount.balance)
            } else {
                transaction.incomeAccount.balance
            }, incomeInstrument),
            isPaidAccount = transaction.context.user.isPaid
        )
    }
}
