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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionDialogFragment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.User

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

    /** Shows the lock over a paid feature of the settings screen, as the editor does before the receipt scanner. */
    private fun lockFeature(): Pair<SubscribeLockFragment?, () -> Boolean> {
        val host = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(SignedIn.app)).setup().get()
        val screen = host.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        var opened = false
        SubscribeLockFragment.show(screen, true, true) { opened = true }
        ShadowLooper.idleMainLooper()
        return screen.childFragmentManager.findFragmentByTag(SubscribeLockFragment::class.java.name) as SubscribeLockFragment? to { opened }
    }

    @Test
    fun aPaidFeatureStaysLocked() {
        val (lock, opened) = lockFeature()
        assertTrue(SignedIn.waitFor { lock?.view?.visibility == View.VISIBLE })
        assertFalse(opened())
        assertEquals(View.VISIBLE, lock!!.requireView().findViewById<View>(R.id.btnBuy).visibility)
    }

    @Test
    fun aUserPaidTillLaterGoesStraightToTheFeature() {
        User().apply { lid = 1L; login = "anna"; currency = SignedIn.ROUBLE; paidTill = System.currentTimeMillis() / 1000 + 30 * 86400 }.saveImmediately()
        SessionCache.initialize()
        val (lock, opened) = lockFeature()
        assertTrue(SignedIn.waitFor { opened() })
        // A lock the paid user passes at once may be gone already.
        assertTrue(lock == null || lock.isRemoving || !lock.isAdded)
    }

    /** Leaving the paywall with the restore sheet open (a phone's height, where the sheet opens fully) throws nothing. */
    @Test @Config(qualifiers = "w411dp-h891dp")
    fun leavingWithTheRestoreSheetOpenThrowsNothing() {
        val controller = Robolectric.buildActivity(SubscribeActivity::class.java, SubscribeActivity.createIntent(SignedIn.app)).setup()
        val plans = controller.get().findViewById<ViewPager>(R.id.vpPlans)
        assertTrue(SignedIn.waitFor { plans.adapter?.count == 2 && texts(plans).isNotEmpty() })
        plans.findViewById<View>(R.id.btnRestoreSubscription).performClick()
        val sheet = { controller.get().supportFragmentManager.findFragmentByTag(RestoreSubscriptionDialogFragment::class.java.name) as RestoreSubscriptionDialogFragment? }
        // The clock goes on meanwhile, so the sheet's recomposition and animation get their frames.
        assertTrue(SignedIn.waitFor { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); sheet()?.dialog?.window?.decorView?.shownTexts()?.contains(controller.get().getString(R.string.subscriptionRestore_accountNotFound)) == true })
        settle()
        // An error in a coroutine on the main thread goes to the thread's handler (on a device it ends the app).
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            controller.pause().stop().destroy()
            ShadowLooper.idleMainLooper()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), uncaught)
    }
}
