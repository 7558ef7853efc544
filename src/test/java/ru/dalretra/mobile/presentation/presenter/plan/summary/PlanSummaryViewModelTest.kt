package ru.dalretra.mobile.presentation.presenter.plan.summary

import app.budget.Budget2
import domain.plan.format.PlanOperationTemplate
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.presentation.subcomponents.PlanSummaryModule
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.platform.Decimal

/** The plan summary screen's view model, built by its module over the app's interactor (the app gives its locale). */
@RunWith(RobolectricTestRunner::class)
class PlanSummaryViewModelTest {
    private inline fun <reified T> stub(crossinline answer: (String, List<Any?>) -> Any? = { _, _ -> null }) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args?.toList().orEmpty()) } as T

    @Test
    fun theMonthsHeaderShowsItsExpensesAndAnAddedOutcomeIsProposedForTomorrow() {
        val book = Book()
        val card = book.account("card", 1000)
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(MonthPeriod(2025, 3), "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, book.tag("food"))
        val routed = mutableListOf<Any?>()
        val module = PlanSummaryModule(CoroutineScope(Dispatchers.Unconfined), stub { name, args -> if (name == "showSummary") routed += args[0]; null })
        val interactor = PlanSummaryInteractor(book.reportPreferences, { book.repository }, book.eventBus, Dispatchers.Unconfined, day(3, 15, 12))
        val viewModel = module.providePlanSummaryViewModel(interactor, stub { _, _ -> "" }, stub())

        viewModel.onCreate()
        val march = viewModel.state.value.headers.single { it.period == MonthPeriod(2025, 3) }
        assertEquals(Decimal(300), march.totalExpenses.sum)
        assertEquals(Decimal(700), march.planResidueExpenses!!.sum)

        viewModel.onAddOutcomeClicked()
        assertEquals(listOf(PlanOperationTemplate(day(3, 16), MoneyObject.Type.OUTCOME)), routed)
    }
}
