package ru.dalretra.android.presentation.view.tagreport

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget

/** The category report as the main host's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class TagReportActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun theReportShowsTheMonthsSpendingByCategory() {
        val activity = Robolectric.buildActivity(TagReportActivity::class.java, TagReportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        settle()

        val texts = activity.shownTexts()
        assertTrue(texts.toString(), "₽300" in texts.subList(texts.indexOf("Food"), texts.size))
    }
}
