package ru.dalretra.android.presentation.view.settings.notificationsettings

import android.widget.CompoundButton
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog

/** The notification settings as the More menu opens them: a switch turned there is stored and shown again. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsActivityTest {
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

    private fun open(): NotificationSettingsActivity {
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java,
            NotificationSettingsActivity.createIntent(SignedIn.app)).setup().get()
        SignedIn.waitFor { screen.findViewById<android.view.View>(R.id.viewTransactionNotifications).isShown }
        // A frame's time, so the rows just shown are laid out where a finger would find them.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        return screen
    }

    @Test
    fun aTurnedSwitchIsStoredAndReadBack() {
        val store = DalreTra.getAppComponent().getNotificationPreferences()
        for ((id, stored) in listOf(R.id.switchTransactionsValue to { store.isTransactionNotificationEnabled },
                R.id.switchFreeMoneyValue to { store.isFreeMoneyNotificationEnabled })) {
            val switch = open().findViewById<CompoundButton>(id)
            val before = switch.isChecked
            switch.performClick()
            assertTrue(SignedIn.waitFor { stored() == !before })

            val again = open().findViewById<CompoundButton>(id)
            assertTrue(again.isShown)
            assertEquals(!before, again.isChecked)
        }
    }

    @Test
    fun withNotificationsOffInTheSystemASwitchedOnReminderAsksForThemAndIsNotStored() {
        shadowOf(SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val reminder = open().findViewById<CompoundButton>(R.id.switchReminderValue)
        assertFalse(reminder.isChecked)
        reminder.performClick()
        val asked = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull() }

        assertTrue(SignedIn.waitFor { asked()?.isShowing == true })
        assertFalse(DalreTra.getAppComponent().getNotificationPreferences().isReminderNotificationEnabled)
    }

    @Test
    fun aTapOnAnOptionRowOffersItsChoicesAndTheOneChosenIsStored() {
        val store = DalreTra.getAppComponent().getNotificationPreferences()
        for ((title, option, stored) in listOf(
                Triple(R.id.tvFinancialHealthLabel, R.string.notificationSettings_financialHealthOnExcess) { store.financialHealthNotificationState.ordinal },
                Triple(R.id.tvFreeMoneyForTodayLabel, R.string.notificationSettings_freeMoneyForTodayInMorning) { store.freeMoneyForTodayNotificationState.ordinal })) {
            // A finger on the row's title: the row it stands in takes the tap.
            val screen = open()
            val label = screen.findViewById<TextView>(title)
            label.requestRectangleOnScreen(Rect(0, 0, label.width, label.height), true)
            ShadowLooper.idleMainLooper()
            val at = IntArray(2).also { label.getLocationInWindow(it) }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + label.width / 2f, at[1] + label.height / 2f, 0))
            ShadowLooper.idleMainLooper()
            val choice = ShadowDialog.getLatestDialog() as? ChoiceBottomDialog
            assertTrue(choice?.isShowing == true)

            // The second choice, picked in the list, is stored (both start at the first).
            fun View.find(text: String): View? = if ((this as? TextView)?.text?.toString() == text) this
                else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }
            var picked = choice!!.window!!.decorView.find(screen.getString(option))!!
            while (!picked.isClickable) picked = picked.parent as View
            picked.performClick()
            assertTrue(SignedIn.waitFor { stored() == 1 })
        }
    }
}
