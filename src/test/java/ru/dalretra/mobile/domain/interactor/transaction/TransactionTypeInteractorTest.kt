package ru.dalretra.mobile.domain.interactor.transaction

import app.budget.Instrument2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/** The type tabs of a transaction's details. */
class TransactionTypeInteractorTest {
    // An outcome of 100 from the card, put into every context the interactor opens.
    private val repository = object : Repository {
        private val seeded = mutableSetOf<ManagedObjectContext>()
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> {
            if (seeded.add(context)) {
                val rub = (context.insert(ManagedObjectId(Model.INSTRUMENT, "RUB")) as Instrument2).apply { code = "RUB"; symbol = "₽"; title = "RUB" }
                val card = (context.insert(ManagedObjectId(Model.ACCOUNT, "card")) as Account).apply { title = "card"; instrument = rub; balance = Decimal(1000) }
                (context.insert(ManagedObjectId(Model.TRANSACTION, "t")) as Transaction).apply {
                    date = PlatformDate(); outcomeAccount = card; incomeAccount = card; outcome = Decimal(100); income = Decimal.ZERO
                }
            }
            return emptyList()
        }
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) = Unit
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: domain.api.ProlongResponseBody) = null
    }

    private val interactor = TransactionTypeInteractor(repository, Dispatchers.Unconfined)

    @Test
    fun anOutcomeOffersItsOwnKindFirstThenIncomeAndTransfer() = runBlocking {
        assertEquals(listOf(TransactionType.OUTCOME, TransactionType.INCOME, TransactionType.TRANSFER), interactor.fetchSuggestions("t"))
    }

    @Test
    fun anUnknownTransactionOffersNoTabs() = runBlocking {
        assertEquals(emptyList<TransactionType>(), interactor.fetchSuggestions("missing"))
    }
}
