package ru.dalretra.mobile.domain.interactor.search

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
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/** A transaction search: which of a card's outcomes a query's predicates let through. */
class SearchPredicatesTest {
    // The store holds nothing: every object is inserted into the one context the search uses.
    private val repository = object : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> = emptyList()
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) {}
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: domain.api.ProlongResponseBody) = null
    }
    private val context = ManagedObjectContext(repository)
    private val search = TransactionSearch(object : ManagedObjectContextFactory(repository) {
        override fun createContext() = context
    }, "Uncategorized")
    private val transactions: List<Transaction>

    init {
        val rub = (context.insert(ManagedObjectId(Model.INSTRUMENT, "RUB")) as Instrument2).apply { code = "RUB"; rate = Decimal(1) }
        val card = (context.insert(ManagedObjectId(Model.ACCOUNT, "card")) as Account).apply {
            title = "Card"; type = Account.Type.CARD; instrument = rub
        }
        fun outcome(id: String, sum: Int, payee: String?, comment: String?) = (context.insert(ManagedObjectId(Model.TRANSACTION, id)) as Transaction).apply {
            date = PlatformDate(); outcomeAccount = card; incomeAccount = card; outcome = Decimal(sum); income = Decimal.ZERO
            this.payee = payee; this.comment = comment
        }
        transactions = listOf(outcome("cafe", 350, "Coffee House", null), outcome("shop", 900, "Market", "coffee beans"), outcome("taxi", 350, "Taxi", null))
    }

    private fun found(query: SearchQuery) = createPredicate(query, search).let { (base, any) ->
        transactions.filter { base.matches(it) && (any == null || any.matches(it)) }.map { it.id }
    }

    @Test
    fun freeTextMatchesPayeeOrComment() {
        assertEquals(listOf("cafe", "shop"), found(SearchQuery("coffee")))
    }

    @Test
    fun anOutcomeAmountMatchesThatSumToTheWholeUnit() {
        assertEquals(listOf("cafe", "taxi"), found(SearchQuery("350", SearchQuery.Type.OUTCOME, amount = Decimal(350))))
    }
}
