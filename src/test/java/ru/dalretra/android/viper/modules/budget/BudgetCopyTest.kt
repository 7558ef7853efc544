package ru.dalretra.android.viper.modules.budget

import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.DalreTra
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO.BudgetType
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.BudgetRowOperationsPredicateFactory

/** Copying last month into this one on the budget table, as its copy buttons ask the table's interactor. */
@RunWith(RobolectricTestRunner::class)
class BudgetCopyTest {
    private val app = DalreTra.getAppComponent()
    private val interactor = BudgetInteractor2(
        BudgetChangeListener {}, BudgetService(app.getReportPreferences()), DalreTra.getEventBus(),
        BudgetRowOperationsPredicateFactory(ManagedObjectContextFactory(app.getPluginRepository())),
        Schedulers.trampoline(), Schedulers.trampoline(), app.getPreferences()
    )

    /** Food with its cafe and groceries, the outcome total, a salary and the income total, sorted as the table sorts them. */
    private fun month(month: Int, vararg sums: Pair<String, Number>, planned: Map<String, Int> = emptyMap()) = listOf(
        Triple("total", BudgetType.totalOutcome, null), Triple("food", BudgetType.outcome, null), Triple("cafe", BudgetType.outcome, "food"),
        Triple("groceries", BudgetType.outcome, "food"), Triple("totalIncome", BudgetType.totalIncome, null), Triple("salary", BudgetType.income, null),
    ).map { (id, type, parent) ->
        BudgetService.DetailedBudgetVO().apply {
            this.id = id; this.type = type; title = id; note = parent; instrument = Instrument(); this.month = MonthPeriod(2025, month)
            sum = BigDecimal(sums.toMap()[id]?.toString() ?: "0")
            this.planned = BigDecimal(planned[id] ?: 0)
            budget = this.planned.add(BigDecimal.TEN)
        }
    }

    @Test
    fun copiedFactsRoundExpensesUpAndRaiseAParentToItsCategories() {
        val february = month(2, "total" to 350.4, "food" to 150, "cafe" to 45.5, "groceries" to 120.3, "totalIncome" to 5000.7, "salary" to 5000.7)
        val march = month(3, planned = mapOf("groceries" to 200))

        val copied = interactor.copyBudgets(february, march, BudgetCopyAction.FACT).blockingGet().associate { it.id to it.budget.toDouble() }

        // Groceries keep their plan (more is planned than was spent), cafe 45.5 rounds to 46,
        // food rises to its categories' 256 and rounds to 260, the total 350.4 to 360; incomes stay exact.
        assertEquals(mapOf("total" to 360.0, "food" to 260.0, "cafe" to 46.0, "groceries" to 210.0, "totalIncome" to 5000.7, "salary" to 5000.7), copied)
        assertEquals(BigDecimal(46), march.single { it.id == "cafe" }.rest)
    }

    @Test
    fun copiedPlansKeepAHigherPlanOfTheMonth() {
        val february = month(2).onEach { it.budget = BigDecimal(100) }
        val march = month(3, planned = mapOf("salary" to 300))

        val copied = interactor.copyBudgets(february, march, BudgetCopyAction.PLAN).blockingGet().associate { it.id to it.budget.toInt() }

        assertEquals(mapOf("total" to 200, "food" to 200, "cafe" to 100, "groceries" to 100, "totalIncome" to 310, "salary" to 310), copied)
    }
}
