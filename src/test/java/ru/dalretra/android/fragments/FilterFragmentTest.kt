package ru.dalretra.android.fragments

import android.view.View
import androidx.appcompat.widget.Toolbar
import app.subscribelock.SubscribeLockFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.settle

/** The timeline's filter button opens the filter screen, a paid feature that stays locked for the unpaid user. */
@RunWith(RobolectricTestRunner::class)
class FilterFragmentTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun theTimelinesFilterButtonOpensTheFilterScreenLocked() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        settle()
        val timeline = activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
        timeline.requireView().findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.filter_item).actionView!!.performClick()
        settle()

        val filter = activity.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single()
        val lock = filter.childFragmentManager.findFragmentByTag(SubscribeLockFragment::class.java.name) as SubscribeLockFragment
        assertTrue(SignedIn.waitFor { lock.view?.visibility == View.VISIBLE })
    }
}
