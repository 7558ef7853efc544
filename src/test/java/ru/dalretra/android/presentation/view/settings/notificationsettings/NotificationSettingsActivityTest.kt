package ru.dalretra.android.presentation.view.settings.notificationsettings

import android.widget.CompoundButton
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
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
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn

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
}
