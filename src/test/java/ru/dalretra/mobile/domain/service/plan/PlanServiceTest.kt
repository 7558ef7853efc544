package ru.dalretra.mobile.domain.service.plan

import app.budget.Budget2
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.platform.Decimal

class PlanServiceTest {
    private val preferences = object : ReportPreferences {
        override val monthStartDay = 1
        override val balanceLimit = Decimal.ZERO
        override val freeMoneyCalculationMethod get() = SmartBudgetCalculationMethod.values().first()
        override val smartBudgetBalanceMode = SmartBudgetBalanceMode.BALANCE
        override val smartBudgetCurrentPeriod get() = SmartBudgetPeriod.values().first()
        override val isPlansHelpShown = true
        override val isBankConnectionRecommendationShown = true
        override val isPlansIntroShown = true
        override val isForecastEnabled = true
        override fun saveReportPreferences(
            monthStartDay: Int?, balanceLimit: Decimal?, freeMoneyCalculationMethod: SmartBudgetCalculationMethod?,
            budgetExceptionPolicy: SmartBudgetBalanceMode?, smartBudgetCurrentPeriod: SmartBudgetPeriod?, plansHelpShown: Boolean?,
            bankConnectionRecommendationShown: Boolean?, plansIntroShown: Boolean?, isForecastEnabled: Boolean?, currentPlanSettings: Set<PlanSetting>?
        ) {}
    }

    private val march = MonthPeriod(2025, 3)
    private val book = Book()
    private val card = book.account("card", 1000)
    private val food = book.tag("food")

    init {
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(march, "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, food)
        book.transaction("other month", day(2, 5), card, card, 90, 0, food)
    }

    private fun foodRow() = PlanService(book.context, preferences, day(3, 15)).rows(march).single { it.planId == PlanRow.Id(PlanRow.Type.Tag("food"), false) }

    @Test
    fun aMonthsPlanTotalsTakeItsBudgetFactsAndWhatIsLeft() {
        book.marker("later", day(3, 20), card, card, 100, 0, food)
        val rows = PlanService(book.context, preferences, day(3, 15)).rows(march)
        val expense = PlanService(book.context, preferences, day(3, 15)).totals(rows, false)

        assertEquals(Decimal(1000), expense.budget)
        assertEquals(Decimal(300), expense.fact)
        assertEquals(Decimal(100), expense.planned)
        assertEquals(Decimal(700), expense.residue)
    }

    @Test
    fun reminderMarkersStillPlannedBeforeTodayHaveFallenDue() {
        book.marker("due", day(3, 10), card, card, 200, 0, food)
        book.marker("later", day(3, 20), card, card, 100, 0, food)
        book.marker("done", day(3, 3), card, card, 50, 0, food).apply { state = ru.dalretra.mobile.domain.model.entity.MoneyOperation.State.PROCESSED }

        val row = foodRow()
        assertEquals(Decimal(200), row.expired)
        assertEquals(2, row.plannedCount)
        assertEquals(Decimal(300), row.planned)
    }

    @Test
    fun aTransferToAnAccountMissingFromTheBookIsLeftOutOfTheMonthsSummary() {
        val closed = book.account("closed", 0)
        book.transaction("to closed", day(3, 6), card, closed, 200, 200)
        book.context.delete(closed)

        val table = PlanService(book.context, preferences, day(3, 15)).summaryTable(march)
        assertEquals(emptyList<PlanBudgetRow>(), table.expensesBudget.filterIsInstance<PlanBudgetRow.Transfer>())
        assertEquals(Decimal(300), table.expensesBudget.single { it.planId?.type == PlanRow.Type.Tag("food") }.fact)
    }
}
