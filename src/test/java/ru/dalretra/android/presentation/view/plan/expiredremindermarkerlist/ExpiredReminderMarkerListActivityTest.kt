package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import android.content.Intent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.SignedIn
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Transaction

/** A missed planned payment, acted on from the list of missed ones, is booked on its day. */
@RunWith(RobolectricTestRunner::class)
class ExpiredReminderMarkerListActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun aMissedPaymentIsBookedForItsDateFromItsMenu() {
        val lastMonth = Date(System.currentTimeMillis() - 40 * 86_400_000L)
        ReminderMarker().apply {
            id = "rm1"; user = 1L; payee = "Gym"; date = lastMonth; income = BigDecimal.ZERO; outcome = BigDecimal(25)
            incomeAccount = "card"; outcomeAccount = "card"; reminder = "r1"; state = "planned"
        }.saveImmediately()
        SessionCache.ensureInitialized() // as the main host has done before its plans tab is reached
        // As the plan calendar's missed payments link opens it.
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(ExpiredReminderMarkerListActivity::class.java, Intent(app, ExpiredReminderMarkerListActivity::class.java)).setup().get()
        settle()
        // A tap on the row (a pointer gesture, not a semantics click) opens the marker's menu.
        fun <T> View.find(pick: (View) -> T?): T? = pick(this) ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(pick) } }
        val compose = list.window.decorView.find { it as? ViewRootForTest }!!
        fun SemanticsNode.gym(): SemanticsNode? = if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Gym" } == true) this else children.firstNotNullOfOrNull { it.gym() }
        val at = compose.semanticsOwner.unmergedRootSemanticsNode.gym()!!.boundsInRoot.center
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) compose.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0))
        settle()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView.find { it as? AbsListView }!!
        val forDate = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as? MenuItem)?.title?.let { t -> t.startsWith("Add for ") && t.toString() != "Add for today" } == true }
        menu.performItemClick(null, forDate, 0)
        settle()

        val booked = ObjectTable.fetchFirst(Transaction::class.java, "reminderMarker = ?", arrayOf("rm1")) as Transaction
        assertEquals(BigDecimal(25), booked.outcome.stripTrailingZeros())
        assertEquals("processed", (ObjectTable.fetchFirst(ReminderMarker::class.java, "id = ?", arrayOf("rm1")) as ReminderMarker).state)
    }

    @Test
    fun aMarkerUntouchedForAWeekIsListedBesideAnOperationEditedToday() {
        ReminderMarker().apply {
            id = "rm2"; user = 1L; payee = "Gym"; date = Date(System.currentTimeMillis() - 40 * 86_400_000L); income = BigDecimal.ZERO; outcome = BigDecimal(25)
            incomeAccount = "card"; outcomeAccount = "card"; reminder = "r1"; state = "planned"
        }.saveImmediately()
        DatabaseManager.getDatabase().execSQL("UPDATE reminderMarker SET changed = 1 WHERE id = 'rm2'") // untouched for a week
        Transaction().apply { outcome = BigDecimal(5); income = BigDecimal.ZERO; outcomeAccount = "card"; incomeAccount = "card"; payee = "Tea"; date = Date() }.saveImmediately()
        SessionCache.ensureInitialized()
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(ExpiredReminderMarkerListActivity::class.java, Intent(app, ExpiredReminderMarkerListActivity::class.java)).setup().get()

        assertTrue(list.shownTexts().toString(), SignedIn.waitFor { "Gym" in list.shownTexts() })
        assertTrue("Tea" !in list.shownTexts())
    }
}
