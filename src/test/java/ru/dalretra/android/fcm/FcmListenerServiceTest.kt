package ru.dalretra.android.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.prediction.FreeMoneyActivity

/** A push as the messaging service delivers it: it is shown, and its tap opens the screen its deep link names. */
@RunWith(RobolectricTestRunner::class)
class FcmListenerServiceTest {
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

    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))
    }

    private val notifications get() = shadowOf(SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aPushWithADeepLinkOpensItsScreen() {
        push("title" to "Free money", "alert" to "You can spend 500 today", "tag" to "open_free_money", "name" to "free_money")

        val shown = notifications.single { it.extras.getString("android.title") == "Free money" }
        assertEquals("Free money", shown.extras.getString("android.title"))
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).create().start().postCreate(null).resume().get()
        SignedIn.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(FreeMoneyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDataOnlyPushStaysSilent() {
        push("invalidate_products" to "1", "name" to "silent")
        assertTrue(notifications.isEmpty())
    }
}
