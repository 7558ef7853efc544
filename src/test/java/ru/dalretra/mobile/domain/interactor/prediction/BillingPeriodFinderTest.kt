package ru.dalretra.mobile.domain.interactor.prediction

import app.budget.Instrument2
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Decimal

/** The pay days that bound "free money until the next income", guessed from last month's incomes. */
class BillingPeriodFinderTest {
    private val incomes = mutableListOf<Pair<Int, Int>>() // day of March 2025 to sum

    // The store holds nothing: the test inserts every object into the context, and fetches see them as unsaved.
    private val repository = object : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> = emptyList()
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) {}
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: domain.api.ProlongResponseBody) = null
    }

    private fun find(today: Int): Pair<String, String> {
        val context = ManagedObjectContext(repository)
        val rub = (context.insert(ManagedObjectId(Model.INSTRUMENT, "RUB")) as Instrument2).apply { code = "RUB"; rate = Decimal(1) }
        context.user.currency = rub
        val card = (context.insert(ManagedObjectId(Model.ACCOUNT, "card")) as Account).apply {
            title = "card"; type = Account.Type.CARD; instrument = rub; isInBalance = true
        }
        incomes.forEachIndexed { i, (day, sum) ->
            (context.insert(ManagedObjectId(Model.TRANSACTION, "t$i")) as Transaction).apply {
                date = DateFactory.create(2025, 2, day, 12); outcomeAccount = card; incomeAccount = card; income = Decimal(sum); outcome = Decimal.ZERO
            }
        }
        val (first, second) = BillingPeriodFinder.findBillingPeriod(context, DateFactory.create(2025, 2, today))
        return first.format() to second.format()
    }

    private fun ru.dalretra.mobile.platform.PlatformDate.format() = ru.dalretra.mobile.platform.DateUtils.format(this)

    @Test
    fun twoSimilarIncomesLastMonthGiveTheirDaysNextMonth() {
        incomes += listOf(5 to 50000, 19 to 40000, 10 to 300) // Wednesdays, plus a small one
        assertEquals("2025-04-05" to "2025-04-19", find(25))
    }

    @Test
    fun withoutIncomesTheFirstAndTheFifteenthAreTaken() {
        assertEquals("2025-04-01" to "2025-04-15", find(25))
        assertEquals("2025-03-15" to "2025-04-01", find(10))
    }
}
