package ru.dalretra.android.presentation.view.budget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.math.BigDecimal
import java.time.LocalDate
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
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.ObjectTable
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

    @Test
    fun aCategoryBudgetEditedOnTheTableIsSavedAndShown() {
        val activity = Robolectric.buildActivity(BudgetActivity::class.java, BudgetActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        settle()
        assertTrue(activity.month().shownTexts().toString(), "Food" in activity.month().shownTexts())

        shadowOf(activity).clickMenuItem(R.id.edit_item)
        settle()
        activity.month().rowTitled("Food")!!.findViewById<EditText>(R.id.sum_field).setText("1500")
        settle()
        shadowOf(activity).clickMenuItem(R.id.save_item)
        settle()

        val id = "food#" + LocalDate.now().withDayOfMonth(1)
        val saved = ObjectTable.queryObjects(Budget::class.java, "id = ?", arrayOf(id)).single() as Budget
        assertEquals(0, BigDecimal(1500).compareTo(saved.outcome))
        val shown = activity.month().shownTexts()
        assertTrue(shown.toString(), shown.subList(shown.indexOf("Food"), shown.size).any { it.replace(Regex("\\D"), "") == "1500" })
    }
}
