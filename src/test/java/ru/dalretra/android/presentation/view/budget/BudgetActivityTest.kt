package ru.dalretra.android.presentation.view.budget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.math.BigDecimal
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.adapters.CyclicPagerAdapter
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.viper.modules.budget.views.MonthView
import ru.dalretra.android.widget.EditText

/** The monthly budget table as the main host's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class BudgetActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    /** The month on screen: the pager page scrolled into view (the pager keeps the months beside it too). */
    private fun Activity.month(): View = findViewById<ViewPager>(R.id.view_pager).let { pager ->
        (0 until pager.childCount).map(pager::getChildAt).single { it.left == pager.scrollX }
    }

    private fun View.rowTitled(title: String): View? =
        if (this is TextView && id == R.id.title_label && text.toString() == title) parent as View
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).rowTitled(title) } }

    /** The table opened, the category's budget set to sum in edit mode and saved. */
    private fun saveOnTheTable(category: String, sum: String): Activity {
        val activity = Robolectric.buildActivity(BudgetActivity::class.java, BudgetActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        settle()
        assertTrue(activity.month().shownTexts().toString(), category in activity.month().shownTexts())

        shadowOf(activity).clickMenuItem(R.id.edit_item)
        settle()
        activity.month().rowTitled(category)!!.findViewById<EditText>(R.id.sum_field).setText(sum)
        settle()
        shadowOf(activity).clickMenuItem(R.id.save_item)
        settle()
        return activity
    }

    @Test
    fun theMonthStripShowsTheCurrentMonth() {
        val activity = Robolectric.buildActivity(BudgetActivity::class.java, BudgetActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        settle()
        val month = LocalDate.now().format(DateTimeFormatter.ofPattern("LLLL, yyyy")).replaceFirstChar { it.uppercase() }
        assertEquals(month, activity.findViewById<MonthView>(R.id.month_view).titles?.get(2))
    }

    @Test
    fun aCategoryBudgetEditedOnTheTableIsSavedAndShown() {
        val activity = saveOnTheTable("Food", "1500.50")

        val id = "food#" + LocalDate.now().withDayOfMonth(1)
        val saved = ObjectTable.queryObjects(Budget::class.java, "id = ?", arrayOf(id)).single() as Budget
        assertEquals(0, BigDecimal("1500.50").compareTo(saved.outcome))
        val shown = activity.month().shownTexts()
        // Half a unit rounds up in the plan column as in the rest column (which shows 1,201): once 1,500
        assertTrue(shown.toString(), shown.subList(shown.indexOf("Food"), shown.size).any { it.replace(Regex("\\D"), "") == "1501" })
    }

    @Test
    fun theTotalStaysTheSumOfTheCategoriesAfterASave() {
        ObjectTable.importFromJson(Tag::class.java, JSONObject("""{"id":"car","title":"Car","user":1,"showOutcome":true,"budgetOutcome":true}"""))
        val activity = saveOnTheTable("Car", "850")

        // Food's 1000 and Car's 850 (the saved total once counted them twice: 3700)
        val total = activity.month().rowTitled(activity.getString(R.string.outcome))!!
        assertEquals("1850", total.findViewById<TextView>(R.id.plan_label).text.replace(Regex("\\D"), ""))
    }

    @Test
    fun aMonthSwipedToBeforeAnEditCameBackKeepsItsOwnTotal() {
        val activity = Robolectric.buildActivity(BudgetActivity::class.java, BudgetActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        settle()
        shadowOf(activity).clickMenuItem(R.id.edit_item)
        settle()
        activity.month().rowTitled("Food")!!.findViewById<EditText>(R.id.sum_field).setText("1500")
        // Swiped on to next month before this month's edit comes back (the pager reports the swipe's end).
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        pager.setCurrentItem(2, false)
        (pager.adapter as CyclicPagerAdapter).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        settle()
        activity.month().rowTitled("Food")!!.findViewById<EditText>(R.id.sum_field).setText("700")
        settle()
        shadowOf(activity).clickMenuItem(R.id.save_item)
        settle()

        // Next month's total is its Food's 700 (once 200: this month's rows had -500 put on the row without a category)
        val total = activity.month().rowTitled(activity.getString(R.string.outcome))!!
        assertEquals("700", total.findViewById<TextView>(R.id.plan_label).text.replace(Regex("\\D"), ""))
    }
}
