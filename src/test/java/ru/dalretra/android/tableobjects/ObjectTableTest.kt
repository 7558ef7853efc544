package ru.dalretra.android.tableobjects

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache

/** Table objects written through the app's schema and read back as the lists read them. */
@RunWith(RobolectricTestRunner::class)
class ObjectTableTest {
    @Before
    fun openDatabase() = DatabaseManager.open()

    @Test
    fun anAccountAndItsTransactionAreSavedAndReadBack() {
        val account = Account()
        account.title = "Cash"
        account.type = "cash"
        account.instrument = ru.dalretra.android.SignedIn.ROUBLE
        account.balance = BigDecimal("1500.50")
        account.setSyncIds("1234, 5678")
        account.saveImmediately()

        val read = ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf(account.id)) as Account
        assertEquals("Cash", read.title)
        assertEquals(0, BigDecimal("1500.5").compareTo(read.balance))
        assertEquals(true, read.inBalance)
        assertEquals(setOf("1234", "5678"), read.syncIds)

        // an operation keeps only the tags the session knows: a saved tag, the cache loaded as at sign-in
        val tag = Tag()
        tag.title = "Food"
        tag.saveImmediately()
        SessionCache.initialize()

        val date = Calendar.getInstance().apply { clear(); set(2024, 4, 17) }.time
        val transaction = Transaction()
        transaction.outcome = BigDecimal("150")
        transaction.income = BigDecimal.ZERO
        transaction.outcomeAccount = account.id
        transaction.incomeAccount = account.id
        transaction.payee = "Coffee"
        transaction.date = date
        transaction.tags.add(tag.id)
        transaction.saveImmediately()

        val saved = ObjectTable.fetchFirst(Transaction::class.java, "id = ?", arrayOf(transaction.id)) as Transaction
        assertEquals(date, saved.date)
        assertEquals("Coffee", saved.payee)
        assertEquals(0, BigDecimal("150").compareTo(saved.outcome))
        assertEquals(setOf(tag.id), saved.tags)
    }

    @Test
    fun anAccountSavedInTheBackgroundLeavesAListGoingThroughTheAccountsWhole() {
        ru.dalretra.android.SignedIn.user()
        app.session.SessionStorage.setLastServerTimestamp(1L) // synced once: saves are announced
        val listing = SessionCache.getAccounts().values.iterator()
        // what saveInBackground runs on its thread: the save, then its event patches the cache
        Account().apply { title = "Card"; instrument = ru.dalretra.android.SignedIn.ROUBLE }.saveDirect(DatabaseManager.getDatabase(), null, true)
        assertEquals("Cash", listing.next().title)
        assertEquals(2, SessionCache.getAccounts().size)
    }

    @Test
    fun deletingLeavesADeletionForTheNextSync() {
        val account = Account()
        account.title = "Old card"
        account.instrument = ru.dalretra.android.SignedIn.ROUBLE
        account.saveImmediately()
        account.saveNow()

        assertNull(ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf(account.id)))
        DatabaseManager.getDatabase().rawQuery("SELECT object FROM deletion WHERE object_id = ?", arrayOf(account.id)).use {
            assertTrue(it.moveToFirst())
            assertEquals("account", it.getString(0))
        }
    }

    @Test
    fun aWeeklyReminderRescheduledLaterKeepsItsWeekdays() {
        fun day(offset: Int) = DateHelper.formatDate("yyyy-MM-dd", DateHelper.getDayStartOffset(Date(), offset))
        // every week on its first day and two days later, from 29 days ago: this week's cycle began yesterday
        Reminder().apply {
            id = "r1"; user = 1L; payee = "Gym"; income = BigDecimal.ZERO; outcome = BigDecimal(25); incomeAccount = "card"; outcomeAccount = "card"
            date = DateHelper.getDayStartOffset(Date(), -29); interval = "day"; step = 7L; points = setOf(0L, 2L)
        }.saveImmediately()
        Reminder("r1").apply { points = setOf(0L, 2L, 3L) }.saveImmediately() // a third weekday ticked

        val next = DatabaseManager.getDatabase().rawQuery("SELECT date FROM reminderMarker WHERE reminder = 'r1' AND date >= ? ORDER BY date LIMIT 3", arrayOf(day(0)))
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
        assertEquals(listOf(day(1), day(2), day(6)), next)
    }
}
