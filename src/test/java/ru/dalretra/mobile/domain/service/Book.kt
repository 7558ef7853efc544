package ru.dalretra.mobile.domain.service

import app.budget.Instrument2
import domain.api.ProlongResponseBody
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Reminder
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/** A book of accounts kept in one context whose store holds nothing: every object is inserted. */
class Book {
    private object Store : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext) = emptyList<T>()
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) {}
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: ProlongResponseBody) = null
    }

    val context = ManagedObjectContext(Store)

    /** The store as interactors open it: every context they open sees this book's objects. */
    val repository = object : Repository by Store {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext) = this@Book.context.fetch(fetchRequest)
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = this@Book.context.count(fetchRequest)
        override fun fetchUser(context: ManagedObjectContext) = this@Book.context.user
    }

    /** The settings kept in memory, as the app's preferences keep them. */
    val preferences = object : Preferences {
        val stored = HashMap<String, Any?>()
        override fun apply() {}
        @Suppress("UNCHECKED_CAST")
        override fun <T> get(key: String): T = stored[key] as T
        override fun set(key: String, value: Any?) { stored[key] = value }
    }

    /** Months from the first, no balance limit, the calculated free money. */
    val reportPreferences = object : ReportPreferences {
        override val monthStartDay = 1
        override val balanceLimit = Decimal.ZERO
        override val freeMoneyCalculationMethod = SmartBudgetCalculationMethod.CALCULATED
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

    /** An event bus that keeps its listeners and hands each posted change to them. */
    val eventBus = object : EventBus {
        val listeners = mutableListOf<EventListener>()
        override fun post(event: TimelineChange) {}
        override fun subscribe(listener: EventListener) { listeners += listener }
        override fun unsubscribe(listener: EventListener) { listeners -= listener }
    }
    val rub = insert<Instrument2>(Model.INSTRUMENT, "RUB").apply { code = "RUB"; symbol = "₽"; title = "RUB"; rate = Decimal(1) }

    init {
        context.user.currency = rub
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> insert(model: Model, id: String) = context.insert(ManagedObjectId(model, id)) as T

    fun account(id: String, balance: Int, type: Account.Type = Account.Type.CASH) = insert<Account>(Model.ACCOUNT, id).apply {
        title = id
        this.type = type
        instrument = rub
        this.balance = Decimal(balance)
        startBalance = Decimal(balance)
        creditLimit = Decimal.ZERO
        isInBalance = true
    }

    fun tag(id: String) = insert<Tag2>(Model.TAG, id).apply {
        title = id
        isIncome = true
        isVisibleInIncomeBudget = true
    }

    private fun MoneyObject.fill(from: Account, to: Account, outcome: Int, income: Int, tag: Tag2?) {
        outcomeAccount = from
        incomeAccount = to
        this.outcome = Decimal(outcome)
        this.income = Decimal(income)
        this.tag = tag?.let { listOf(it) }
    }

    fun transaction(id: String, date: PlatformDate, from: Account, to: Account, outcome: Int, income: Int, tag: Tag2? = null) =
        insert<Transaction>(Model.TRANSACTION, id).apply {
            this.date = date
            created = date
            fill(from, to, outcome, income, tag)
        }

    fun marker(id: String, date: PlatformDate, from: Account, to: Account, outcome: Int, income: Int, tag: Tag2? = null) =
        insert<ReminderMarker>(Model.REMINDER_MARKER, id).apply {
            this.date = date
            reminder = insert<Reminder>(Model.REMINDER, "r$id")
            fill(from, to, outcome, income, tag)
        }

    companion object {
        fun day(month: Int, day: Int, hour: Int = 0) = DateFactory.create(2025, month - 1, day, hour)
    }
}
