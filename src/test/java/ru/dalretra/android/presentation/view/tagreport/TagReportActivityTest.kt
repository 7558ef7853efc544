package ru.dalretra.android.presentation.view.tagreport

import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.screens.allTexts
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction

/** The category report as the main host's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class TagReportActivityTest {
    private fun report() = Robolectric.buildActivity(TagReportActivity::class.java, TagReportActivity.createIntent(RuntimeEnvironment.getApplication()))
        .setup().get().also { settle() }

    private fun openReport() = report().shownTexts()

    @Test
    fun theReportShowsTheMonthsSpendingByCategory() {
        signInWithAFoodBudget()
        val texts = openReport()
        assertTrue(texts.toString(), "₽300" in texts.subList(texts.indexOf("Food"), texts.size))
    }

    @Test
    fun aCategoryOverItsBudgetSaysByHowMuch() {
        signInWithAFoodBudget()
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"7f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"${LocalDate.now()}","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":1000.5,"outcomeAccount":"card","tag":["food"]}"""))
        val texts = openReport()
        // 1,300.50 spent of a budget of 1,000: the kopecks with both digits.
        assertTrue(texts.toString(), "300.50 (30%) over budget" in texts.subList(texts.indexOf("Food"), texts.size))
    }

    @Test
    fun aMonthWithoutSpendingSaysSo() {
        signIn()
        val texts = openReport()
        assertTrue(texts.toString(), "No data" in texts)
    }

    @Test
    fun aRowsTapOpensItsCategorysHistory() {
        signInWithAFoodBudget()
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"7f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"${LocalDate.now()}","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":777,"outcomeAccount":"card"}"""))
        val activity = report()
        val pages = activity.findViewById<ViewGroup>(R.id.vertical_view_pager)
        val list = (0 until pages.childCount).map { pages.getChildAt(it) }.filterIsInstance<ListView>().single()
        val food = (2 until list.adapter.count).first { "Food" in list.adapter.getView(it, null, list).allTexts() }
        list.performItemClick(list.adapter.getView(food, null, list), food, 0)
        settle()
        val history = activity.supportFragmentManager.fragments.filterIsInstance<TagHistoryFragment>().single()
        assertEquals("Food", history.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        history.requireView().shownTexts().let { assertTrue(it.toString(), it.any { "300" in it } && it.none { "777" in it }) }
    }
}
