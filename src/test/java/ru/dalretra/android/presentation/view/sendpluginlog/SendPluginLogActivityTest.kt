package ru.dalretra.android.presentation.view.sendpluginlog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import notification.PendingIntentFactory
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.signIn

/** An unrecognised bank message's "report" opens the log screen, which mails the message and the named bank to support. */
@RunWith(RobolectricTestRunner::class)
class SendPluginLogActivityTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun theReportMailsTheMessageWithTheBankItNames() {
        val extras = Bundle().apply { putString("sender", "900"); putString("text", "Pokupka 150.00 RUB BAKERY") }
        val pending = PendingIntentFactory("report_unrecognized_notification").createPendingIntent(SignedIn.app, extras, "report")
        val activity = Robolectric.buildActivity(SendPluginLogActivity::class.java, shadowOf(pending).savedIntent).setup().get()
        assertTrue(SignedIn.waitFor { "BAKERY" in activity.findViewById<TextView>(R.id.tvLog).text })
        activity.findViewById<EditText>(R.id.etMail).setText("anna@example.com")

        activity.findViewById<View>(R.id.btnSend).performClick() // no bank named yet
        assertTrue(SignedIn.waitFor { activity.findViewById<TextInputLayout>(R.id.tilMessage).error != null })
        assertTrue(shadowOf(SignedIn.app).peekNextStartedActivity() == null)

        activity.findViewById<EditText>(R.id.etMessage).setText("Test Bank")
        activity.findViewById<View>(R.id.btnSend).performClick()
        assertTrue(SignedIn.waitFor { shadowOf(SignedIn.app).peekNextStartedActivity() != null })
        val mail = shadowOf(SignedIn.app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, "Test Bank" in text && "BAKERY" in text)
    }
}
