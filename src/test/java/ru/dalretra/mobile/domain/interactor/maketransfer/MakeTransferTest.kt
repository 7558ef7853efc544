package ru.dalretra.mobile.domain.interactor.maketransfer

import amount.Amount
import app.budget.Instrument2
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/** An outcome from a card turned into a transfer to the savings account. */
class MakeTransferTest {
    // Every context the closure opens gets the same book inserted; the saved one is kept.
    private val repository = object : Repository {
        var saved: ManagedObjectContext? = null
        private val seeded = mutableSetOf<ManagedObjectContext>()
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> {
            if (seeded.add(context)) seed(context)
            return emptyList()
        }
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) { saved = context }
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: domain.api.ProlongResponseBody) = null
    }

    private fun seed(context: ManagedObjectContext) {
        val rub = (context.insert(ManagedObjectId(Model.INSTRUMENT, "RUB")) as Instrument2).apply { code = "RUB"; symbol = "₽"; title = "RUB"; rate = Decimal(1) }
        fun account(id: String, balance: Int) = (context.insert(ManagedObjectId(Model.ACCOUNT, id)) as Account).apply {
            title = id; instrument = rub; this.balance = Decimal(balance)
        }
        val card = account("card", 1000)
        account("savings", 0)
        (context.insert(ManagedObjectId(Model.TRANSACTION, "t")) as Transaction).apply {
            date = PlatformDate(); outcomeAccount = card; incomeAccount = card; outcome = Decimal(100); income = Decimal.ZERO; payee = "ATM"
        }
    }

    @Test
    fun anOutcomeBecomesATransferIntoTheChosenAccount() = runBlocking {
        val savings = AccountVO("savings", "savings", Amount(Decimal.ZERO, Instrument2.Data("RUB", "RUB", "₽")), Account.Type.CASH, null)

        // Turning one outcome into a transfer reports nothing to analytics.
        val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsTracker::class.java)) { _, _, _ ->
            throw AssertionError("unexpected analytics call")
        } as AnalyticsTracker
        MakeTransferInteractor(repository, Dispatchers.Unconfined, analytics).updateTransfer("t", savings)

        val context = repository.saved!!
        val transaction = context.findObject(ManagedObjectId(Model.TRANSACTION, "t")) as Transaction
        assertEquals(MoneyObject.Type.TRANSFER, transaction.type)
        assertEquals("savings", transaction.incomeAccount.id)
        assertEquals(100, transaction.income.toInt())
        assertNull(transaction.payee)
        assertEquals(100, (context.findObject(ManagedObjectId(Model.ACCOUNT, "savings")) as Account).balance.toInt())
    }

    @Test
    fun theIncomePartOfAnOutcomeIsFoundOnTheUsersAccounts() {
        val context = ManagedObjectContext(repository)
        val spent = context.fetch(FetchRequest.byId<Transaction>("t")).first()
        val savings = context.findObject(ManagedObjectId(Model.ACCOUNT, "savings")) as Account
        spent.outcomeAccount.role = context.user
        savings.role = context.user
        (context.insert(ManagedObjectId(Model.TRANSACTION, "in")) as Transaction).apply {
            date = spent.date; incomeAccount = savings; outcomeAccount = savings; income = Decimal(100); outcome = Decimal.ZERO
        }
        assertEquals(listOf("in"), TransferFinder.findIncomeTransfers(context, spent).map { it.id })
    }
}
