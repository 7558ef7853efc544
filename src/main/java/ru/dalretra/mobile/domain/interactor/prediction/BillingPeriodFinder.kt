/*
 * Estimates two recurring pay dates by looking for a pair of similar large incomes in recent
 * history. findBillingPeriod walks back through up to three windows of about a month, asks
 * findTwoLargestIncomes for the biggest positive incomes in each, and compares their amounts with
 * ratio. A pair of weekday dates ends the search at once; otherwise weighted candidates are
 * collected and the best of each side is taken. Dates found in older windows are moved forward by
 * as many months as windows walked back. With no usable pair it falls back to the 1st and 15th.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import range.DateRange
import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.platform.toDateBuilder
import java.util.Calendar

object BillingPeriodFinder {
    private data class IncomeOperation(val date: PlatformDate, val sum: Double)

    fun findBillingPeriod(
        context: ManagedObjectContext,
        today: PlatformDate,
    ): Pair<PlatformDate, PlatformDate> {
        /**
         * Windows run from the end minus one month minus two days up to the end; e.g. today 10 Mar
         * gives 9 Feb to 11 Mar, then 7 Jan to 9 Feb, then 5 Dec to 7 Jan.
         */
        var periodEnd = today.addDays(1)
        val firstPeriods = mutableListOf<Pair<PlatformDate, Float>>()
        val secondPeriods = mutableListOf<Pair<PlatformDate, Float>>()
        for (i in 1..3) {
            val monthBuilder = periodEnd.toDateBuilder()
            monthBuilder.add(DateBuilder.month, -1)
            val periodStart = monthBuilder.toDate().addDays(-2)
            val list = findTwoLargestIncomes(periodStart, periodEnd, context)
            if (list.size < 2) {
                periodEnd = periodStart
                continue
            }
            // The list is newest first, so list[1] is the earlier date and becomes the first of
            // the pair; e.g. 30000 and 25000 give a ratio of 1.2, under 10.
            if (ratio(list[0].sum, list[1].sum) < 10) {
                val w0 = getPeriodWeight(list[1].date)
                val w1 = getPeriodWeight(list[0].date)
                if (w0 == 1f && w1 == 1f) {
                    return Pair(plusMonths(list[1].date, i), plusMonths(list[0].date, i))
                }
                firstPeriods.add(Pair(plusMonths(list[1].date, i), w0))
                secondPeriods.add(Pair(plusMonths(list[0].date, i), w1))
            } else if (list.size > 2) {
                val operation0 = if (list[0].sum > list[1].sum) list[0] else list[1]
                if (ratio(operation0.sum, list[2].sum) < 10) {
                    val w0 = getPeriodWeight(list[2].date)
                    val w1 = getPeriodWeight(operation0.date)
                    if (w0 == 1f && w1 == 1f) {
                        return Pair(plusMonths(list[2].date, i), plusMonths(operation0.date, i))
                    }
                    firstPeriods.add(Pair(plusMonths(list[2].date, i), w0))
                    secondPeriods.add(Pair(plusMonths(operation0.date, i), w1))
                }
            }
            periodEnd = periodStart
        }
        /**
         * maxByOrNull keeps the first of equal weights, which comes from the most recent window;
         * both sides must have a candidate.
         */
        val bestFirst = firstPeriods.maxByOrNull { it.second }?.first
        val bestSecond = secondPeriods.maxByOrNull { it.second }?.first
        if (bestFirst != null && bestSecond != null) {
            return Pair(bestFirst, bestSecond)
        }
        // Fallback: the 1st and the 15th of the month
        val builder = today.startOfDay().toDateBuilder()
        /**
         * E.g. 20 Apr gives 1 May and 15 May; 5 Apr gives 15 Apr and 1 May, all at start of day.
         */
        return if (builder.get(DateBuilder.dayOfMonth) >= 15) {
            builder.add(DateBuilder.month, 1)
            builder.set(DateBuilder.dayOfMonth, 1)
            val first = builder.toDate()
            builder.set(DateBuilder.dayOfMonth, 15)
            val second = builder.toDate()
            Pair(first, second)
        } else {
            builder.set(DateBuilder.dayOfMonth, 15)
            val first = builder.toDate()
            builder.add(DateBuilder.month, 1)
            builder.set(DateBuilder.dayOfMonth, 1)
            val second = builder.toDate()
            Pair(first, second)
        }
    }

    /**
     * Returns up to three incomes, chosen as the largest by amount in the user's currency and then
     * ordered newest first, with each date cut to start of day.
     */
    private fun findTwoLargestIncomes(from: PlatformDate, to: PlatformDate, context: ManagedObjectContext): List<IncomeOperation> {
        val user = context.user
        val accounts = findAccounts(context)
        val categories = findActiveCategories(context)

        val predicate = TransactionFilter(
            accountIds = accounts.map { it.id },
            date = DateRange(from, to),
            tagIds = categories.map { it.id }
        )
        val request = FetchRequest(
            Transaction::class,
            predicate,
            setOf(
                MoneyOperation.dateProperty(),
                MoneyObject.incomeProperty(),
                MoneyObject.incomeAccountProperty(),
            ),
            emptyList(),
            0,
            0,
        )
        val transactions = context.fetch(request)

        return transactions.asSequence().map {
            IncomeOperation(it.date.startOfDay(), amountOf(it, user.currency))
        }.filter {
            it.sum > 0
        }.sortedByDescending {
            it.sum
        }.take(3).sortedByDescending {
            it.date
        }.toList()
    }

    /**
     * Only dates weighing 1 on both sides end the search early; lower weights just rank the
     * collected candidates.
     */
    private fun getPeriodWeight(date: PlatformDate): Float {
        val weekday = date.toDateBuilder().get(DateBuilder.dayOfWeek)
        // Sunday dates weigh 0.9 and Saturday dates weigh 0.8; other days 1.
        return if (weekday == Calendar.SUNDAY) 0.9f else if (weekday == Calendar.SATURDAY) 0.8f else 1f
    }

    /**
     * Converts the income from its income account's instrument into the given one, at the
     * transaction date.
     */
    private fun amountOf(transaction: Transaction, instrument: Instrument): Double {
        val income = transaction.income
        val incomeAccount = transaction.incomeAccount

        return instrument.convert(income, incomeAccount.instrument, transaction.date).toDouble()
    }

    private fun findAccounts(context: ManagedObjectContext): List<Account> {
        val user = context.user
        val request = FetchRequest(
            Account::class,
            AccountPredicate(
                userId = user.id,
                types = setOf(
                    Account.Type.CASH,
                    Account.Type.CARD,
                    Account.Type.CHECKING,
                    Account.Type.EMONEY,
                ),
            ),
            emptySet(),
            emptyList(),
            0,
            0,
        )
        // Only the user's cash, card, checking and e-money accounts that are in balance and not
        // archived are searched.
        return context.fetch(request).filter { it.isInBalance && !it.isArchived }
    }

    private fun findActiveCategories(context: ManagedObjectContext): List<Tag> {
        val request = FetchRequest(Tag::class, null, emptySet(), emptyList(), 0, 0)
        // Keeps tags used only for income.
        return context.fetch(request).filter {
            it.isIncome && !it.isOutcome
        }
    }

    private fun plusMonths(date: PlatformDate, months: Int) = date.toDateBuilder().apply { add(DateBuilder.month, months) }.toDate()

    /**
     * Larger over smaller, so the result is at least 1 whatever the order; the sums passed in are
     * positive, so neither is zero.
     */
    private fun ratio(num1: Double, num2: Double): Double {
        return if (num1 > num2) num1 / num2 else num2 / num1
    }
}
