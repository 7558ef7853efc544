package ru.dalretra.android.fragments

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.tagreport.TagReportActivity
import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.EditText
import ru.dalretra.android.widget.TextView

/** The dashboard tab shows its widget cards for a user with an expense; its report card opens the report on the card's week. */
@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    @Test
    fun showsItsCards() {
        signInWithA("Coffee", outcome = "150")
        val (activity, cards) = dashboardCards()
        assertTrue(cards.isNotEmpty())
        cards.forEach { assertTrue((it.findViewById<ViewGroup>(R.id.widget_frame)).childCount > 0) }

        // The over-expenditure card opens the category report.
        val overExpenditure = cards.firstNotNullOf { it.findViewById<View>(R.id.tag_container) }
        assertTrue(SignedIn.waitFor { overExpenditure.hasOnClickListeners() })
        overExpenditure.performClick()
        assertEquals(TagReportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theReportOpenedFromTheOverExpenditureCardShowsTheCardsWeek() {
        // A locale whose weeks start on Sunday; the card's weeks start on Monday.
        val device = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            signIn()
            ObjectTable.importFromJson(Tag::class.java, JSONObject("""{"id":"food","title":"Food","user":1,"showOutcome":true}"""))
            // 400 spent in the last full week (300 on its Tuesday, 100 on its Sunday), 150 today.
            listOf(-6 to 300, -1 to 100).map { (days, sum) -> ZenDate.getDayWithOffset(ZenDate.getFirstDayOfWeek(Date()), days) to sum }.plus(Date() to 150).forEachIndexed { i, (date, sum) ->
                ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"${i}f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"${ZenDate.format("_yyyy_-_MM_-_dd_", date)}","created":1,"changed":1,"income":0,"incomeAccount":"cash","outcome":$sum,"outcomeAccount":"cash","tag":["food"]}"""))
            }
            val (main, cards) = dashboardCards()
            val card = cards.first { it.findViewById<View>(R.id.tag_container) != null }
            assertTrue(SignedIn.waitFor { card.findViewById<TextView>(R.id.this_week_label).text.toString() == "400" })
            card.findViewById<View>(R.id.tag_container).performClick()

            val report = Robolectric.buildActivity(TagReportActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertTrue(SignedIn.waitFor { "₽400" in report.shownTexts() })
            report.shownTexts().let { assertTrue(it.toString(), it.none { "150" in it }) }
        } finally {
            Locale.setDefault(device)
        }
    }

    @Test
    fun theOverExpenditureCardShowsTheNoCategoryRowForUntaggedSpending() {
        signIn()
        // 100.50 spent without a category in the last full week, the week the card sums.
        val day = ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(ZenDate.getFirstDayOfWeek(Date()), -3))
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"0f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"$day","created":1,"changed":1,"income":0,"incomeAccount":"cash","outcome":100.5,"outcomeAccount":"cash"}"""))
        val rows = dashboardCards().second.firstNotNullOf { it.findViewById<ViewGroup>(R.id.tag_container) }
        assertTrue(SignedIn.waitFor { rows.childCount == 1 })
        val row = rows.getChildAt(0).apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED) }
        assertEquals(rows.context.getString(R.string.tag_noCategory), row.findViewById<TextView>(R.id.title_label).text.toString())
        // The row's sum stands beside its title, not squeezed out by it.
        row.findViewById<TextView>(R.id.sum_label).let { assertEquals("+100.50", it.text.toString()); assertNotEquals(0, it.measuredWidth) }
    }

    @Test
    fun theRequiredOutcomeSplitSetFromItsCardIsStoredAndShown() {
        signInWithA("Salary", income = "1000")
        val (main, cards) = dashboardCards()
        cards.firstNotNullOf { it.findViewById<View>(R.id.set_widget_button) }.performClick()
        val settings = Robolectric.buildActivity(WidgetSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fields = listOf(R.id.fixed_value, R.id.flexible_value, R.id.savings_value).map { settings.findViewById<EditText>(it) }
        assertTrue(SignedIn.waitFor { fields[0].text.toString() == "50" })
        fields.zip(listOf("55", "25", "20")).forEach { (field, value) -> field.setText(value) }
        shadowOf(settings).clickMenuItem(R.id.save_item)

        assertTrue(SignedIn.waitFor { stored("50/20/30")?.contains("55") == true })
        // The card of a dashboard opened again shows the figures of the split, its period buttons filled.
        val zeroState = dashboardCards().second.firstNotNullOf { it.findViewById<View>(R.id.zero_state_layout) }
        assertTrue(SignedIn.waitFor { zeroState.visibility == View.GONE })
    }

    @Test
    fun withoutASumForPeriodChallengeItsCardShowsTheMessageThatSetsOne() {
        signIn()
        val (main, cards) = dashboardCards()
        val card = cards.first { it.findViewById<View>(R.id.excess_message) != null }
        assertTrue(SignedIn.waitFor { card.findViewById<View>(R.id.container).visibility == View.GONE })
        val frame = card.findViewById<View>(R.id.widget_frame)
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)

        assertNotEquals(0, frame.measuredHeight)
        assertNotEquals("", card.findViewById<android.widget.TextView>(R.id.excess_message).text.toString())

        // The message opens the editor; the sum and period saved there reach the challenge table.
        card.findViewById<View>(R.id.excess_message).performClick()
        val editor = Robolectric.buildActivity(WidgetSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.sum).setText("3000")
        editor.findViewById<EditText>(R.id.offset).setText("10")
        shadowOf(editor).clickMenuItem(R.id.save_item)
        assertTrue(SignedIn.waitFor { stored("sum_for_period")?.contains("3000") == true })
        val container = dashboardCards().second.first { it.findViewById<View>(R.id.excess_message) != null }.findViewById<View>(R.id.container)
        assertTrue(SignedIn.waitFor { container.visibility == View.VISIBLE })
    }

    @Test
    fun theSavingsCardAsksItsQuestionWithTheSumButtons() {
        signInWithA("Coffee", outcome = "150")
        val card = dashboardCards().second.first { it.findViewById<View>(R.id.sum_choice_layout) != null }
        val message = card.findViewById<TextView>(R.id.message)
        assertTrue(SignedIn.waitFor { message.text.isNotEmpty() })
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.sum_choice_layout).visibility)
        // No layout of the card that the sum choice hides holds the question.
        generateSequence<View>(message) { it.parent as? View }.takeWhile { it !== card }.forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    /** A signed-in user with one cash transaction of today. */
    private fun signInWithA(payee: String, income: String = "0", outcome: String = "0") {
        signIn()
        Transaction().also {
            it.income = BigDecimal(income); it.outcome = BigDecimal(outcome)
            it.outcomeAccount = "cash"; it.incomeAccount = "cash"; it.payee = payee; it.date = Date()
        }.saveImmediately()
    }

    private fun stored(type: String) = DatabaseManager.getDatabase().rawQuery("SELECT settings FROM challenge WHERE type = ?", arrayOf(type)).use { if (it.moveToFirst()) it.getString(0) else null }

    private fun dashboardCards(): Pair<MainActivity, List<CardView>> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_dashboard
        ShadowLooper.idleMainLooper()
        val dashboard = activity.supportFragmentManager.fragments.first { it is DashboardFragment }
        val list = dashboard.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 10000)
        return activity to (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<CardView>()
    }
}
