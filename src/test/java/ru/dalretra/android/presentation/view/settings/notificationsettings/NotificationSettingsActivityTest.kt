package ru.dalretra.android.presentation.view.settings.notificationsettings

import android.widget.CompoundButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    private fun transactionsSwitch(): CompoundButton {
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java,
            NotificationSettingsActivity.createIntent(SignedIn.app)).setup().get()
        val switch = screen.findViewById<CompoundButton>(R.id.switchTransactionsValue)
        SignedIn.waitFor { screen.findViewById<android.view.View>(R.id.viewTransactionNotifications).isShown }
        return switch
    }

    @Test
    fun aTurnedSwitchIsStoredAndReadBack() {
        val switch = transactionsSwitch()
        val before = switch.isChecked
        switch.performClick()
        val store = DalreTra.getAppComponent().getNotificationPreferences()
        assertTrue(SignedIn.waitFor { store.isTransactionNotificationEnabled == !before })

        assertEquals(!before, transactionsSwitch().isChecked)
    }
}
