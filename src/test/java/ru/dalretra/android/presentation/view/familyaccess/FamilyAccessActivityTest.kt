package ru.dalretra.android.presentation.view.familyaccess

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn

/** Family access as the More menu opens it, against the stand-in server: an invited e-mail becomes a member. */
@RunWith(RobolectricTestRunner::class)
class FamilyAccessActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Test
    fun anInvitedEmailBecomesAMember() {
        val parent = SignedIn.user(withServer = true)
        val screen = Robolectric.buildActivity(FamilyAccessActivity::class.java, FamilyAccessActivity.createIntent(SignedIn.app)).setup().get()
        val members = screen.findViewById<RecyclerView>(R.id.listUsers)
        screen.findViewById<EditText>(R.id.etEmail).setText(" bob@example.com ")
        screen.findViewById<android.view.View>(R.id.btnAdd).performClick()

        assertTrue(SignedIn.waitFor { members.adapter?.itemCount == 1 })
        // The server holds the member under the signed-in user.
        val child = SignedIn.server.record(parent + 1, "user", (parent + 1).toString())!!
        assertEquals("bob@example.com", child["email"])
        assertEquals(parent, child["parent"])
    }
}
