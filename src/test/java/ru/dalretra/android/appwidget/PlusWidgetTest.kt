package ru.dalretra.android.appwidget

import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.auth.SignInActivity

/** The "+" widget's tap opens the new-expense path: the sign-in screen first while no one is signed in. */
@RunWith(RobolectricTestRunner::class)
class PlusWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun tapPlus(): Intent {
        val tap = Intent(app, PlusWidget::class.java).putExtra("addTransactionActionSource", "ru.dalretra.android.plus")
        PlusWidget().onReceive(app, tap)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun plusWithoutUserOpensSignIn() {
        // No one is signed in once the program's logout has run (it deletes the user's database).
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        DalreTra.logout()
        assertEquals(SignInActivity::class.java.name, tapPlus().component!!.className)
    }

    @Test
    fun plusWithUserOpensTheExpenseEditor() {
        signIn()
        val editor = tapPlus()
        assertEquals(EditTransactionActivity::class.java.name, editor.component!!.className)
        assertFalse(Robolectric.buildActivity(EditTransactionActivity::class.java, editor).setup().get().isFinishing)
    }
}
