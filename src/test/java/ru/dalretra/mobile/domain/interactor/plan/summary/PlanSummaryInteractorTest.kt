package ru.dalretra.mobile.domain.interactor.plan.summary

import app.budget.Budget2
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import domain.api.ProlongResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import ru.dalretra.mobile.platform.Decimal

class PlanSummaryInteractorTest {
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

    private val book = Book()

    /** The store the interactor opens its contexts on: it answers with the book's objects. */
    private val repository = object : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext) = book.context.fetch(fetchRequest)
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = book.context.fetch(fetchRequest).size
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = book.context.user
        override fun save(context: ManagedObjectContext) {}
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: ProlongResponseBody) = null
    }

    private val eventBus = object : EventBus {
        override fun post(event: TimelineChange) {}
        override fun subscribe(listener: EventListener) {}
        override fun unsubscribe(listener: EventListener) {}
    }

    @Test
    fun aMonthsSummaryShowsTheCategoryPlanItsFactAndWhatIsLeft() = runBlocking {
        val march = MonthPeriod(2025, 3)
        val card = book.account("card", 1000)
        val food = book.tag("food")
        (book.context.insert(ManagedObjectId(Model.BUDGET, Budget2.BudgetType.MonthTag(march, "food").toKey())) as Budget2).apply {
            outcome = Decimal(1000)
            outcomeLock = true
        }
        book.transaction("spent", day(3, 5), card, card, 300, 0, food)
        val interactor = PlanSummaryInteractor(preferences, { repository }, eventBus, Dispatchers.Unconfined, day(3, 15))

        assertEquals(listOf(march), interactor.fetchSummaryData(listOf(march)))
        val row = interactor.getTotalRows(march)!!.single { it.planId == PlanRow.Id(PlanRow.Type.Tag("food"), false) }
        assertEquals(Decimal(1000), row.plan.sum)
        assertEquals(Decimal(300), row.fact.sum)
        assertEquals(Decimal(300), interactor.getBalanceField(march)!!.sum)
        assertEquals(Decimal(700), interactor.getPeriodField(march)!!.sum)
    }
}
