package ru.dalretra.android.infrastructure.db

import app.budget.Instrument2
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionHelper
import ru.dalretra.mobile.platform.Decimal

/** The app's store over its database: what one context saves, the next one reads. */
@RunWith(RobolectricTestRunner::class)
class RepositoryImplTest {
    private val repository = RepositoryImpl()

    @Before
    fun openDatabase() {
        // The session's caches are static: they outlive the Application of an earlier test.
        SessionCache.reset()
        DatabaseManager.open()
    }

    private inline fun <reified T> ManagedObjectContext.insert(model: Model, id: String) = insert(ManagedObjectId(model, id)) as T

    /** A rouble card account with this balance. */
    private fun ManagedObjectContext.card(balance: Int) = insert<Account>(Model.ACCOUNT, "card").apply {
        title = "Card"; type = Account.Type.CARD; instrument = getObject(ManagedObjectId(Model.INSTRUMENT, ru.dalretra.android.SignedIn.ROUBLE.toString())) as Instrument2
        this.balance = Decimal(balance); startBalance = Decimal.ZERO; creditLimit = Decimal.ZERO; isInBalance = true
    }

    private fun ManagedObjectContext.outcomes(tagId: String) =
        fetch(FetchRequest<Transaction>(TransactionFilter(tagIds = listOf(tagId)), setOf(), listOf(SortDescriptor(MoneyOperation.dateProperty(), false))))

    @Test
    fun savedOperationsAreReadBackChangedAndDeleted() {
        val write = ManagedObjectContext(repository)
        val card = write.card(1000)
        val food = write.insert<Tag2>(Model.TAG, "food").apply { title = "Food"; isOutcome = true }
        listOf("first" to day(3, 2), "second" to day(3, 9)).forEach { (id, date) ->
            write.insert<Transaction>(Model.TRANSACTION, id).apply {
                this.date = date; created = date; outcomeAccount = card; incomeAccount = card
                outcome = Decimal("150.5"); income = Decimal.ZERO; tag = listOf(food); payee = "Cafe"
            }
        }
        write.save()
        SessionCache.initialize() // the operations' tags are read through the cache, loaded as at sign-in

        val read = ManagedObjectContext(repository)
        val saved = read.outcomes("food")
        assertEquals(listOf("second", "first"), saved.map { it.id })
        assertEquals(Decimal("150.5"), saved[0].outcome)
        assertEquals(listOf("Food", "Card", "Cafe"), listOf(saved[0].tag!!.single().title, saved[0].outcomeAccount.title, saved[0].payee))

        saved[0].comment = "lunch"
        read.delete(saved[1])
        read.save()

        val again = ManagedObjectContext(repository).outcomes("food")
        assertEquals(listOf("second"), again.map { it.id })
        assertEquals("lunch", again.single().comment)
    }

    @Test
    fun aPendingBalanceDifferenceSavedOnAnAccountReadsBack() {
        val write = ManagedObjectContext(repository)
        val card = write.card(750)
        // As an import records a bank's other balance (750): the account keeps the app's (800), the bank's waits.
        BalanceCorrectionHelper.applyDiff(card, day(3, 2, 9), Decimal(-50), Transaction.Source.PLUGIN)
        write.save()

        val read = ManagedObjectContext(repository).fetch(FetchRequest.byId<Account>("card")).single()
        assertEquals(Account.PendingBalanceDiff(Decimal(750), day(3, 2, 9), Decimal.ZERO, Transaction.Source.PLUGIN), read.pendingBalanceDiff)
        assertEquals(Decimal(800), read.balance)
    }
}
