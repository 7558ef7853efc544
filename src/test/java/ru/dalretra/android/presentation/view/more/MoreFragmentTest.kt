package ru.dalretra.android.presentation.view.more

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import chat.ChatSdk
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.helpshift.support.activities.ParentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.CatalogActivity
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.presentation.view.familyaccess.FamilyAccessActivity
import ru.dalretra.android.presentation.view.referrallink.ReferralLinkDialog
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.presentation.view.settings.notificationsettings.NotificationSettingsActivity
import ru.dalretra.android.presentation.view.smslist.SmsListActivity
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity

/** The More tab of the main host opens the app's other screens. */
@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var more: View

    @Before
    fun openMore() {
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_menu
        ShadowLooper.idleMainLooper()
        more = activity.supportFragmentManager.fragments.first { it is MoreFragment }.requireView()
    }

    @Test
    fun itemsOpenTheirScreens() {
        // The subscription and family rows open once the user's info has been read.
        val family = more.findViewById<View>(R.id.viewFamilyAccess)
        repeat(500) { if (!family.hasOnClickListeners()) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        mapOf(
            R.id.viewSubscription to SubscribeActivity::class.java,
            R.id.viewFamilyAccess to FamilyAccessActivity::class.java,
            R.id.viewCategories to CatalogActivity::class.java,
            R.id.viewMerchants to CatalogActivity::class.java,
            R.id.viewSms to SmsListActivity::class.java,
            R.id.viewNotifications to NotificationSettingsActivity::class.java,
            R.id.viewSettings to SettingsActivity::class.java,
            // Help and the support chat open the support screen (a plain stand-in: no chat service runs here).
            R.id.viewHelp to ParentActivity::class.java,
            R.id.viewChat to ParentActivity::class.java,
        ).forEach { (item, screen) ->
            more.findViewById<View>(item).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            val opened = Robolectric.buildActivity(screen, started).setup().get()
            ShadowLooper.idleMainLooper()
            assertFalse(screen.simpleName, opened.isFinishing)
        }
    }

    @Test
    fun referralLinkDialogAnswers() {
        more.findViewById<View>(R.id.viewReferralLink).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ReferralLinkDialog
        assertTrue(dialog.isShowing)
        // Without the link service the dialog leaves its progress for the error text.
        repeat(50) { if (dialog.findViewById<View>(R.id.progressView)!!.visibility != View.VISIBLE) return@repeat; Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressView)!!.visibility)
    }

    /** The chat reports the unread count again on the listener the open tab registered, as it does when a message arrives. */
    @Test
    fun aSecondUnreadCountFromTheChatIsTakenWithoutAnError() {
        ChatSdk.requestUnreadMessageCount(true)
        ShadowLooper.idleMainLooper()
        // Still no unread message: no badge.
        assertEquals(View.GONE, more.findViewById<View>(R.id.tvNewMessagesBadge).visibility)
    }

    /** Logged out from the main screen (its timeline open behind), the app goes on to the sign-in screen. */
    @Test
    fun loggingOutOpensTheSignInScreenWithNoError() {
        // An error in a coroutine on the main thread goes to the thread's handler (on a device it ends the app).
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            more.findViewById<View>(R.id.viewLogout).performClick()
            assertTrue(SignedIn.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(SignedIn.waitFor { activity.isFinishing })
            SignedIn.waitFor(1) { false } // what the logout posted to the main thread runs
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(emptyList<Throwable>(), uncaught)
    }
}
