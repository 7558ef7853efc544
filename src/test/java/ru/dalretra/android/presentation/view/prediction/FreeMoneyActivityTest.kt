package ru.dalretra.android.presentation.view.prediction

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.signInWithAFoodBudget

/** The free-money screen as the main host opens it from its push. */
@RunWith(RobolectricTestRunner::class)
class FreeMoneyActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun theScreenShowsTheMoneyFreeUntilTheNextIncome() {
        val intent = FreeMoneyActivity.createIntent(RuntimeEnvironment.getApplication(), FreeMoneyActivity.Action.DETAIL_PUSH)
        val activity = Robolectric.buildActivity(FreeMoneyActivity::class.java, intent).setup().get()
        settle()

        // The card's 1000, with nothing planned before the next pay day.
        assertEquals("₽1,000", activity.findViewById<TextView>(R.id.tvFreeSum).text.toString())
    }
}
