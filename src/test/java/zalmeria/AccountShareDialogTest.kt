package zalmeria

import android.widget.CompoundButton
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
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.mobile.domain.model.AccountId

/** The account sharing sheet as the account screen opens it, against the stand-in server: sharing an account gives a link that stays until it is taken back. */
@RunWith(RobolectricTestRunner::class)
class AccountShareDialogTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    private var user = 0L

    @Before
    fun signIn() {
        user = SignedIn.user(withServer = true)
    }

    private fun open(): AccountShareDialog {
        val host = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(SignedIn.app)).setup().get()
        return AccountShareDialog(host, AccountId.IdAccountId("cash")).apply { show() }
    }

    @Test
    fun aSharedAccountKeepsItsLinkUntilSharingIsTurnedOff() {
        val sheet = open()
        val switcher = sheet.findViewById<CompoundButton>(R.id.switcher)!!
        assertTrue(SignedIn.waitFor { sheet.findViewById<android.view.View>(R.id.zalmeRiaView)!!.isShown })
        assertFalse(switcher.isChecked)

        switcher.performClick()
        val link = sheet.findViewById<TextView>(R.id.tvZalmeRiaLink)!!
        assertTrue(SignedIn.waitFor { link.text.contains("/share/account/") })
        val token = SignedIn.post("/v9/share/account/?get", """{"id":"cash"}""", SignedIn.token).let { Regex("\"token\":\"([^\"]+)\"").find(it) }
        assertTrue(link.text.toString(), link.text.endsWith("/share/account/${token!!.groupValues[1]}/"))

        // Opened again, the sheet shows the same link.
        val again = open()
        val sameLink = again.findViewById<TextView>(R.id.tvZalmeRiaLink)!!
        assertTrue(SignedIn.waitFor { sameLink.text == link.text })
        again.findViewById<CompoundButton>(R.id.switcher)!!.performClick()
        assertTrue(SignedIn.waitFor { !again.findViewById<android.view.View>(R.id.btnShare)!!.isShown })
        assertEquals("""{"token":null}""", SignedIn.post("/v9/share/account/?get", """{"id":"cash"}""", SignedIn.token))
    }
}
