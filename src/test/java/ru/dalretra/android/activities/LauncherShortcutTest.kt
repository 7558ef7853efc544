package ru.dalretra.android.activities

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.domain.auth.AuthObserverService
import ru.dalretra.android.presentation.view.budget.BudgetActivity

/** The launcher's budget shortcut, as the manifest registers it, opens the budget table from the main host. */
@RunWith(RobolectricTestRunner::class)
class LauncherShortcutTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun theBudgetShortcutOpensTheBudgetTable() {
        val app = RuntimeEnvironment.getApplication()
        val shortcuts = app.resources.getXml(R.xml.shortcuts)
        val extras = mutableListOf<Pair<String, String>>()
        while (shortcuts.next() != XmlPullParser.END_DOCUMENT) {
            if (shortcuts.eventType == XmlPullParser.START_TAG && shortcuts.name == "extra") {
                extras += shortcuts.getAttributeValue(ANDROID, "name") to shortcuts.getAttributeValue(ANDROID, "value")
            }
        }
        val (name, value) = extras.last()
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(name, value)).create()
        // A user without a PIN, as after switching it off in the settings.
        AuthObserverService.getInstance().onPinUsedChanged(false, controller.get()) {}
        val activity = controller.start().resume().visible().get()
        SignedIn.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(BudgetActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
