package ru.dalretra.android.presentation.view.subscription.subscribe

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.subscribelock.SubscribeLockFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.settings.SettingsActivity

/** The paywall as the More menu opens it, with the store stand-in that sells nothing: the user stays unpaid and paid features stay locked. */
@RunWith(RobolectricTestRunner::class)
class SubscribeActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Before
    fun signIn() {
        SignedIn.user()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun thePaywallShowsTheUserUnpaid() {
        val paywall = Robolectric.buildActivity(SubscribeActivity::class.java, SubscribeActivity.createIntent(SignedIn.app)).setup().get()
        val plans = paywall.findViewById<ViewPager>(R.id.vpPlans)

        assertTrue(SignedIn.waitFor { plans.adapter?.count == 2 && texts(plans).isNotEmpty() })
        assertTrue(texts(plans).toString(), texts(plans).contains(paywall.getString(R.string.subscriptionPlan_noSubscription)))
    }

    @Test
    fun aPaidFeatureStaysLocked() {
        val host = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(SignedIn.app)).setup().get()
        val screen = host.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        var opened = false
        SubscribeLockFragment.show(screen, true, true) { opened = true }
        ShadowLooper.idleMainLooper()

        val lock = screen.childFragmentManager.findFragmentByTag(SubscribeLockFragment::class.java.name) as SubscribeLockFragment
        assertTrue(SignedIn.waitFor { lock.view?.visibility == View.VISIBLE })
        assertFalse(opened)
        assertEquals(View.VISIBLE, lock.requireView().findViewById<View>(R.id.btnBuy).visibility)
    }
}
