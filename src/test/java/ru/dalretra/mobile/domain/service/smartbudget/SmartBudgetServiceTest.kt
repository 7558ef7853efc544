package ru.dalretra.mobile.domain.service.smartbudget

import app.budget.Budget2
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.platform.Decimal

/** The smart budget's money for a day: what is free this month, spread over the days left. */
class SmartBudgetServiceTest {
    @Test
    fun theDayBudgetIsTheBalanceLessWhatThePlanStillNeedsOverTheDaysLeft() {
        val book = Book()
        val card = book.account("card", 2400)
        val food = book.tag("food")
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(MonthPeriod(2025, 3), "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, food)
        val service = SmartBudgetService(book.context, book.reportPreferences, day(3, 15, 12))

        // 2400 on the card, 700 of the food plan still to spend, 17 days to April.
        val (perDay, today, _) = service.calculateForecast(SmartBudgetCalculationMethod.CALCULATED)
        assertEquals(Decimal(100), perDay)
        assertEquals(Decimal(100), today)
        assertEquals(Decimal(1700), service.remainingBudget)
    }
}
