package ru.dalretra.android.presentation.view.plan

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget

/** The plans tab of the main host: the month's plan against what was spent. */
@RunWith(RobolectricTestRunner::class)
class PlanSummaryTabTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun thePlansTabShowsTheCategoryPlannedAgainstSpent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_plans
        settle()

        val summary = activity.supportFragmentManager.fragments.filterIsInstance<PlanSummaryFragment>().single().requireView()
        val texts = summary.shownTexts()
        // The month's expenses: 300 spent of the 1000 planned, 700 left.
        assertEquals(texts.toString(), "₽300", texts[texts.indexOf("Total fact expenses caption") + 1])
        assertEquals(texts.toString(), "₽700", texts[texts.indexOf("Plan residue caption") + 1])
    }
}
