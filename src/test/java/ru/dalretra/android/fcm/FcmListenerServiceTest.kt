package ru.dalretra.android.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.helpshift.support.activities.ParentActivity
import java.math.BigDecimal
import java.util.Date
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
import ru.dalretra.android.activities.AccountCorrectionActivity
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.presentation.view.prediction.FreeMoneyActivity
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivity
import ru.dalretra.android.tableobjects.Transaction

/** A push as the messaging service delivers it: it is shown, and its tap opens the screen its deep link names. */
@RunWith(RobolectricTestRunner::class)
class FcmListenerServiceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    private var user = 0L

    @Before
    fun signIn() {
        user = SignedIn.user()
    }

    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))
    }

    private val notifications get() = shadowOf(SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun eachPushThatMainActivityRoutesOpensItsScreen() {
        Transaction().apply {
            id = "t1"; incomeAccount = "cash"; outcomeAccount = "cash"; income = BigDecimal.ZERO; outcome = BigDecimal.TEN; date = Date(); user = this@FcmListenerServiceTest.user
        }.saveImmediately()
        mapOf(
            listOf("tag" to "open_smart_budget") to SmartBudgetActivity::class.java,
            listOf("tag" to "open_smart_budget", "type" to "smart_budget_settings") to WidgetSettingsActivity::class.java,
            listOf("tag" to "edit_tag", "type" to "edit_tag", "transaction_id" to "t1") to EditTransactionActivity::class.java,
            listOf("tag" to "TAG_2DAY") to EditTransactionActivity::class.java,
            listOf("tag" to "TAG_3DAY") to AccountCorrectionActivity::class.java,
            listOf("show_news" to "true") to ParentActivity::class.java,
            listOf("show_faq" to "12") to ParentActivity::class.java,
        ).forEach { (data, screen) ->
            (SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            push("title" to "Title", "alert" to "Body", *data.toTypedArray())
            val tap = shadowOf(notifications.single().contentIntent).savedIntent
            val main = Robolectric.buildActivity(MainActivity::class.java, tap).create().start().postCreate(null).resume().get()
            assertTrue(data.toString(), SignedIn.waitFor { shadowOf(main).peekNextStartedActivity() != null })
            assertEquals(data.toString(), screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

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
    fun aPushShowsWhatItsNotificationBlockSaysOrStaysSilentWithout() {
        // What the app had shown before (a sync's notice, say) is not the pushes'.
        val before = notifications.toSet()
        push("invalidate_products" to "1", "name" to "silent")
        assertTrue(before.containsAll(notifications))

        push("title" to "From data", "alert" to "Body", "gcm.n.e" to "1", "gcm.n.title" to "From the notification", "gcm.n.body" to "Its body",
            "open_url" to "https://example.com/news/1")
        val shown = (notifications - before).single()
        assertEquals("From the notification", shown.extras.getString("android.title"))
        // A link in the push opens the link, not the app.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals("https://example.com/news/1", tap.dataString)
    }
}
