package ru.dalretra.android.fragments

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionStorage
import com.cocosw.bottomsheet.BottomSheet
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.ROUBLE
import ru.dalretra.android.SignedIn.waitFor
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.SelectionToolbar
import ru.dalretra.android.presentation.view.accountdetails.AccountActivity
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter
import ru.dalretra.android.screens.allTexts
import ru.dalretra.android.support.ScrollDirectionListener
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Transaction

/** The main host's timeline tab lists the operations the signed-in user has saved. */
@RunWith(RobolectricTestRunner::class)
class TimelineFragmentTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun aSavedExpenseShowsOnTheTimeline() {
        Transaction().apply {
            outcome = BigDecimal("150"); income = BigDecimal.ZERO
            outcomeAccount = "cash"; incomeAccount = "cash"
            payee = "Bakery"; date = Date()
        }.saveImmediately()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        var shown = emptyList<String>()
        for (attempt in 1..50) {
            ShadowLooper.idleMainLooper()
            val timeline = activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().firstOrNull()
            timeline?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { shown = it.allTexts() }
            if ("Bakery" in shown) break
            Thread.sleep(100)
        }
        assertTrue(shown.toString(), "Bakery" in shown && shown.any { "150" in it })
    }

    /** A planned expense shows as money going out, and a tap on its row offers the planned payment's actions. */
    @Test
    fun aPlannedExpenseShowsWithAMinusAndATapOffersItsActions() {
        val reminder = "6f9619ff-8b86-d011-b42d-00c04fc964f1" // the timeline reads ids as UUIDs
        val tomorrow = Date(System.currentTimeMillis() + 86_400_000L)
        fun <T : MoneyObject> T.internet(id: String) = apply {
            this.id = id; user = 1L; payee = "Internet"; income = BigDecimal.ZERO; outcome = BigDecimal(650)
            incomeAccount = "cash"; outcomeAccount = "cash"; date = tomorrow
        }
        Reminder().internet(reminder).apply { step = 0L; points = setOf(0L) }.saveImmediately()
        ReminderMarker().internet("6f9619ff-8b86-d011-b42d-00c04fc964f2").apply { this.reminder = reminder; state = "planned" }.saveImmediately()

        val list = timelineShowing("Internet")
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Internet" in it.allTexts() }
        val sum = row.findViewById<TextView>(R.id.sum_label).text.toString()
        assertTrue(sum, "650" in sum && "+" !in sum && sum.contains(Regex("[−-]")))
        row.performClick()
        waitFor { ShadowDialog.getLatestDialog() is BottomSheet }
        val sheet = ShadowDialog.getLatestDialog() as? BottomSheet
        assertTrue(sheet?.isShowing == true && sheet.menu.findItem(R.id.mark_processed_item) != null)
    }

    /** The operations of each day stand under a header with that day's date, drawn over the list. */
    @Test
    fun theDaysOfTheOperationsAreDrawnAsDateHeaders() {
        val days = listOf(Date(), Date(System.currentTimeMillis() - 86_400_000L))
        days.zip(listOf("Bakery", "Books")).forEach { (day, payee) ->
            Transaction().apply {
                outcome = BigDecimal("150"); income = BigDecimal.ZERO
                outcomeAccount = "cash"; incomeAccount = "cash"; this.payee = payee; date = day
            }.saveImmediately()
        }

        val list = timelineShowing("Books")
        val drawn = mutableListOf<String>()
        list.draw(object : Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) { drawn += text.substring(start, end) }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
            override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) { drawn += String(text, index, count) }
            override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { drawn += String(text, index, count) }
            override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { drawn += text.substring(start, end) }
        })
        for (day in days) {
            val date = DateUtils.formatDateTime(list.context, day.time, DateUtils.FORMAT_SHOW_DATE)
            assertTrue("$date in $drawn", drawn.any { date in it })
        }
    }

    /** A transfer on the receiving account's own list reads "from" the sender, with a plus. */
    @Test
    fun aTransferOnTheReceivingAccountsListReadsFromTheSenderWithAPlus() {
        Account().apply { id = "card"; title = "Card"; type = "ccard"; user = 1L; instrument = ROUBLE }.saveImmediately()
        Transaction().apply {
            outcome = BigDecimal(1500); income = BigDecimal(1500); outcomeAccount = "card"; incomeAccount = "cash"; date = Date()
        }.saveImmediately()

        val activity = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(RuntimeEnvironment.getApplication(), "cash")).setup().get()
        waitFor { "Cash withdrawn from Card" in activity.window.decorView.allTexts() }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Cash withdrawn from Card" in it.allTexts() }
        val sum = row.findViewById<TextView>(R.id.sum_label).text.toString()
        assertTrue(sum, sum.contains(Regex("\\+.*1,500")))
    }

    /** An import that adds an operation today and takes yesterday's two away while the list is shown: each row shows what its data holds. */
    @Test
    fun theListMatchesItsDataAfterAnImportRemovesAndInsertsRows() {
        SessionStorage.setLastServerTimestamp(1) // synced once: saves are announced to the screens
        fun operation(payee: String, daysAgo: Int) = Transaction().apply {
            outcome = BigDecimal("10"); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"
            this.payee = payee; date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
        }
        val saved = listOf("Alpha" to 0, "Beta" to 1, "Gamma" to 1).map { (payee, daysAgo) -> operation(payee, daysAgo).also { it.saveImmediately() } }
        val list = timelineShowing("Alpha")

        // As a bank import saves: one context with the new operation and the removed ones.
        val import = ObjectTable.Context()
        operation("Zeta", 0).attachContext(import)
        saved.filter { it.payee == "Beta" || it.payee == "Gamma" }.forEach { it.markProcessed(); it.attachContext(import) }
        import.saveAll()
        waitFor { list.allTexts().let { "Zeta" in it && "Beta" !in it && "Gamma" !in it } }

        val adapter = list.adapter as TimelineAdapter
        val positions = (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }
        val data = positions.map { adapter.onCreateViewHolder(list, adapter.getItemViewType(it)).apply { adapter.onBindViewHolder(this, it) }.itemView.allTexts() }
        assertEquals(data, (0 until list.childCount).map { list.getChildAt(it).allTexts() })
        assertTrue(data.toString(), data.flatten().containsAll(listOf("Alpha", "Zeta")))
    }

    /** A delete while the timeline is shown takes the operation off the count of its "new" chip. */
    @Test
    fun theNewChipCountsAgainAfterADelete() {
        SessionStorage.setLastServerTimestamp(1) // synced once: saves are announced to the screens
        val (alpha, _) = listOf("Alpha", "Beta").map { payee ->
            Transaction().apply {
                outcome = BigDecimal("10"); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"; this.payee = payee; date = Date()
            }.also { it.saveImmediately() }
        }
        val list = timelineShowing("Beta")
        val chips = list.rootView.findViewById<RecyclerView>(R.id.quickFiltersList)
        val new = { count: Int -> list.context.getString(R.string.timeline_newTransaction, count.toString()) }
        waitFor { new(2) in chips.allTexts() }

        alpha.deleteWithCallback(null)
        waitFor { new(1) in chips.allTexts() }
        assertTrue(chips.allTexts().toString(), new(1) in chips.allTexts())
    }

    /** A long press starts the selection with its row, a tap adds one; deleting the selection takes both off and gives the account their sums back. */
    @Test
    fun aLongPressSelectsRowsAndDeletingThemGivesTheAccountTheirSumsBack() {
        listOf("Bakery" to 150, "Books" to 300, "Cinema" to 70).forEach { (payee, sum) ->
            Transaction().apply {
                outcome = BigDecimal(sum); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"; this.payee = payee; date = Date()
            }.also { it.saveImmediately(); Account.updateBalances(it, false, false) } // as the editor saves
        }
        val list = timelineShowing("Cinema")
        val row = { text: String -> (0 until list.childCount).map { list.getChildAt(it) }.first { text in it.allTexts() } }
        val toolbar = list.rootView.findViewById<SelectionToolbar>(R.id.selectionToolbar)
        row("Bakery").performLongClick()
        assertTrue(waitFor { toolbar.isShown && toolbar.selectedCount == 1 })
        row("Books").performClick()
        assertTrue(waitFor { toolbar.selectedCount == 2 })

        // The background pool held busy: the delete stores each account's balance itself, in order, and leaves no
        // saves of the same account to the pool's threads, where the older one could land last.
        val pool = DalreTra::class.java.getDeclaredField("backgroundExecutor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor
        val busy = CountDownLatch(1)
        repeat(pool.corePoolSize) { pool.execute { busy.await() } }
        try {
            toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { list.allTexts().let { "Bakery" !in it && "Books" !in it } }
            assertEquals(listOf("Cinema"), listOf("Bakery", "Books", "Cinema").filter { it in list.allTexts() })
            assertEquals(-70, SessionCache.getAccountById("cash").balance.toInt())
            assertEquals(-70, Account("cash").balance.toInt()) // as stored
        } finally {
            busy.countDown()
        }
    }

    /** The reloads of the changes a delete saves, asked for after the delete or while it runs, reach the list with its batch and throw nothing. */
    @Test
    fun aDeletesListUpdatesInEitherOrderThrowNothing() {
        SessionStorage.setLastServerTimestamp(1) // synced once: saves are announced to the screens
        val payees = listOf("Alpha", "Beta", "Gamma", "Delta")
        payees.forEachIndexed { daysAgo, payee ->
            Transaction().apply {
                outcome = BigDecimal(10); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"
                this.payee = payee; date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
            }.also { it.saveImmediately(); Account.updateBalances(it, false, false) }
        }
        val list = timelineShowing("Alpha")
        val row = { text: String -> (0 until list.childCount).map { list.getChildAt(it) }.first { text in it.allTexts() } }
        val toolbar = list.rootView.findViewById<SelectionToolbar>(R.id.selectionToolbar)
        val holdDelete = HoldsASaveUntilTheMainThreadHandledIt()
        payees.chunked(2).forEachIndexed { round, (first, second) ->
            if (round == 1) DalreTra.getEventBus().register(holdDelete, -1) // after the screens' own subscriber
            row(first).performLongClick()
            waitFor { toolbar.selectedCount == 1 }
            row(second).performClick()
            waitFor { toolbar.selectedCount == 2 }
            toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(waitFor { list.allTexts().let { first !in it && second !in it } })
        }
        DalreTra.getEventBus().unregister(holdDelete)
        assertEquals(0, Account("cash").balance.toInt())
    }

    /** Scrolling to the end of the list loads the next, older page, down to an operation 40 days old. */
    @Test
    fun scrollingToTheEndLoadsAnOperation40DaysOld() {
        (0..29).map { "Shop $it" to it * 28 / 29 }.plus("Old" to 40).forEach { (payee, daysAgo) ->
            Transaction().apply {
                outcome = BigDecimal(10); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"
                this.payee = payee; date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
            }.saveImmediately()
        }
        val list = timelineShowing("Shop 0")
        assertTrue(waitFor { list.scrollToPosition(list.adapter!!.itemCount - 1); "Old" in list.allTexts() })
    }

    /** Scrolling shows every row of a page's edge day whose first-created operation was edited last. */
    @Test
    fun scrollingShowsEveryRowOfAPageEdgeDayWhoseFirstCreatedOperationWasEditedLast() {
        val saved = (0..30).map { i -> // day 0 has one, days 1 to 15 two; the first page (30) ends in day 15
            Transaction().apply {
                outcome = BigDecimal(10); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"
                payee = "Shop $i"; date = Date(System.currentTimeMillis() - (i + 1) / 2 * 86_400_000L); created = 1_000_000L + i
            }.also { it.saveImmediately() }
        }
        Thread.sleep(1100) // then each day's first-created one is edited, a second later
        saved.filter { it.payee!!.substringAfter(" ").toInt() % 2 == 1 }.forEach { it.comment = "edited"; it.saveImmediately() }
        val list = timelineShowing("Shop 0")
        assertTrue(waitFor { list.scrollToPosition(list.adapter!!.itemCount - 1); list.allTexts().containsAll(listOf("Shop 29", "Shop 30")) })
    }

    /** A scroll down the timeline that comes to rest reports no up scroll, which would show the hidden plus button again. */
    @Test
    fun aScrollDownThatComesToRestReportsNoUpScroll() {
        val reported = mutableListOf<String>()
        val listener = object : ScrollDirectionListener() {
            override fun onScrollUp() { reported += "up" }
            override fun onScrollDown() { reported += "down" }
        }
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        listener.onScrolled(list, 0, 120)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(listOf("down"), reported)
    }

    /** The main host opened on its timeline tab, once the row with the text is on its list. */
    private fun timelineShowing(text: String): RecyclerView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor { list()?.allTexts()?.contains(text) == true }
        return list()!!.also { assertTrue(it.allTexts().toString(), text in it.allTexts()) }
    }
}

/** Holds a save posted off the main thread (a delete's) until the main thread has handled what the save asked of it. */
class HoldsASaveUntilTheMainThreadHandledIt {
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: ObjectTable.SaveEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) return
        val handled = CountDownLatch(1)
        Handler(Looper.getMainLooper()).post { handled.countDown() }
        handled.await(5, TimeUnit.SECONDS)
    }
}
