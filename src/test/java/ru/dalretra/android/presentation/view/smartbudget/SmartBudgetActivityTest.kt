package ru.dalretra.android.presentation.view.smartbudget

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget

/** The smart budget as its home-screen widget opens it, past the description shown the first time. */
@RunWith(RobolectricTestRunner::class)
class SmartBudgetActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun theSmartBudgetShowsTheDayBudget() {
        val intent = SmartBudgetActivity.createIntent(RuntimeEnvironment.getApplication(), SmartBudgetActivity.Action.DETAIL_WIDGET)
        val activity = Robolectric.buildActivity(SmartBudgetActivity::class.java, intent).setup().get()
        settle()
        activity.findViewById<android.view.View>(R.id.btnOk).performClick()
        settle()

        // The food plan's 700 left, and the day budget's block with what the past days carried over.
        val texts = activity.shownTexts()
        assertEquals(texts.toString(), "₽700", texts[texts.indexOf("Food") + 1])
        val carried = activity.findViewById<TextView>(R.id.tvAccumulated)
        assertTrue(carried.text.toString(), carried.isShown && carried.text.contains("₽"))
    }
}
