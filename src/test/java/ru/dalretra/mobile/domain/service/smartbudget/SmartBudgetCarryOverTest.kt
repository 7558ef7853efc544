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
import ru.dalretra.mobile.platform.RoundingMode

/** The cumulative day budget: the month's free money spread over all its days, what past days left unspent carried to today. */
class SmartBudgetCarryOverTest {
    @Test
    fun theDaysBeforeTodayCarryTheirUnspentDayBudgetOver() {
        val book = Book()
        val card = book.account("card", 2400)
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(MonthPeriod(2025, 3), "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, book.tag("food"))

        // 2700 on March 1st less the food plan of 1000 leaves 1700 for 31 days; the 14 days
        // before the 15th carry 14 of them, and the planned food spending takes nothing from that.
        val (perDay, today, carried) = SmartBudgetService(book.context, book.reportPreferences, day(3, 15, 12))
            .calculateForecast(SmartBudgetCalculationMethod.CUMULATIVE)
        assertEquals(listOf("54.84", "54.84", "767.74"), listOf(perDay, today, carried).map { it.setScale(2, RoundingMode.HALF_UP).toString() })
    }
}
