package ru.dalretra.mobile.domain.interactor.plan.category

import app.budget.Budget2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.platform.Decimal

/** A plan category's details: its summary row and the operations behind it. */
class PlanCategoryDetailsInteractorTest {
    @Test
    fun aCategoryShowsItsPlanFactResidueAndOperations() = runBlocking {
        val book = Book()
        val march = MonthPeriod(2025, 3)
        val card = book.account("card", 1000)
        val food = book.tag("food")
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(march, "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, food)
        book.transaction("april", day(4, 2), card, card, 50, 0, food)
        book.transaction("other", day(3, 6), card, card, 70, 0, book.tag("car"))
        val interactor = PlanCategoryDetailsInteractor({ book.repository }, book.reportPreferences, book.eventBus, Dispatchers.Unconfined, day(3, 15))
        val foodId = PlanRow.Id(PlanRow.Type.Tag("food"), false)

        val row = interactor.fetchSummaryRow(foodId, march)!!
        assertEquals(listOf(Decimal(1000), Decimal(300), Decimal(700)), listOf(row.plan.sum, row.fact.sum, row.residue.sum))
        assertTrue(row.chart != null)

        interactor.saveRowVisibility(foodId, march)
        val operations = interactor.getRowChildren(foodId, march)!!.flatMap { (it as PlanCategoryOperationsSection).rows }
        assertEquals(listOf("spent"), operations.filterIsInstance<FactOperationVO>().map { it.id })
    }
}
