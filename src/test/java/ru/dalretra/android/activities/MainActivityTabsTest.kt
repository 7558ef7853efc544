package ru.dalretra.android.activities

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.fragments.DashboardFragment
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.more.MoreFragment
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment

/**
 * Each bottom tab of the main host shows its screen to a signed-in user; the host's own bar shows only over the
 * dashboard, whose menu it holds (the other screens bring their own toolbars).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun eachTabShowsItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        mapOf(
            R.id.action_accountList to AccountListFragment::class.java,
            R.id.action_timeline to TimelineFragment::class.java,
            R.id.action_plans to PlanSummaryFragment::class.java,
            R.id.action_dashboard to DashboardFragment::class.java,
            R.id.action_menu to MoreFragment::class.java,
        ).forEach { (item, screen) ->
            navigation.selectedItemId = item
            ShadowLooper.idleMainLooper()
            assertTrue(screen.simpleName, activity.supportFragmentManager.fragments.any { screen.isInstance(it) && it.isResumed })
            assertEquals(screen.simpleName, screen == DashboardFragment::class.java, activity.toolbar.isShown)
        }
    }
}
