package ru.dalretra.android.presentation.view.tagreport

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget

/** The category report as the main host's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class TagReportActivityTest {
    private fun openReport() = Robolectric.buildActivity(TagReportActivity::class.java, TagReportActivity.createIntent(RuntimeEnvironment.getApplication()))
        .setup().get().also { settle() }.shownTexts()

    @Test
    fun theReportShowsTheMonthsSpendingByCategory() {
        signInWithAFoodBudget()
        val texts = openReport()
        assertTrue(texts.toString(), "₽300" in texts.subList(texts.indexOf("Food"), texts.size))
    }

    @Test
    fun aMonthWithoutSpendingSaysSo() {
        signIn()
        val texts = openReport()
        assertTrue(texts.toString(), "No data" in texts)
    }
}
