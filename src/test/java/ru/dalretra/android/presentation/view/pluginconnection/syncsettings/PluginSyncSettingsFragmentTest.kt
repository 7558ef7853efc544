package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import android.app.AlertDialog
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.zenplugin.TestPlugin
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsPresenter

/** A bank connection's sync settings as the accounts list opens them: the auto-import mode chosen is kept on the connection, and a tap on the delete row, confirmed, removes it. */
@RunWith(RobolectricTestRunner::class)
class PluginSyncSettingsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    /** A connection of the test's bank, and the intent the accounts list opens its settings with. */
    private fun settingsIntent(): Intent {
        SignedIn.user(withServer = true)
        val script = "function main() { DalreTra.setResult({success: true}); }"
        SignedIn.server.publishPlugin("testbank", TestPlugin.COMPANY, TestPlugin.archive("testbank", script))
        TestPlugin.install("testbank", script)
        PluginConnection().apply {
            id = "conn-testbank"; pluginId = "testbank"; company = TestPlugin.COMPANY; status = Connection.Status.OK
            autoImport = Connection.AutoScrape.PERIODICAL.ordinal.toLong(); timestamp = 1
        }.saveImmediately()
        return PluginConnectionActivity.createConnectionIntent(SignedIn.app, "testbank", "conn-testbank")
    }

    /** The settings of a connection of the test's bank, opened as the accounts list opens them. */
    private fun open(): ActivityController<PluginConnectionActivity> {
        val host = Robolectric.buildActivity(PluginConnectionActivity::class.java, settingsIntent()).setup()
        assertTrue(SignedIn.waitFor(60) { "Periodically" in host.get().window.decorView.shownTexts() })
        return host
    }

    /** One opening of the screen for both: a second opening in the same class at times never got its settings. */
    @Test
    fun theChosenAutoImportIsSavedOnTheConnectionAndATapWhereTheDeleteRowIsDrawnAsksToDeleteItAndYesRemovesIt() {
        val host = open()
        host.get().findViewById<View>(R.id.viewAutoImport).performClick()
        val options = ShadowDialog.getLatestDialog().window!!.decorView
        val morning = { arrayListOf<View>().also { options.findViewsWithText(it, "Every morning", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        assertTrue(options.shownTexts().toString(), SignedIn.waitFor(10) { morning() != null })
        (morning()!!.parent as View).performClick()
        host.pause().stop()
        assertTrue(SignedIn.waitFor(30) { (ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-testbank'") as PluginConnection)
            .autoImport == Connection.AutoScrape.EVERY_MORNING.ordinal.toLong() })

        // Back on the screen, a finger where the delete row is drawn.
        host.start().resume()
        ShadowLooper.idleMainLooper()
        val row = host.get().findViewById<View>(R.id.viewDeleteConnection)
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            host.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.width / 2f, at[1] + row.height / 2f, 0))
        ShadowLooper.idleMainLooper()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.get().getString(R.string.pluginConnection_deleteConnectionConfirmation), shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(SignedIn.waitFor(30) { ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-testbank'") == null })
        host.destroy()
    }

    @Test
    fun settingsLoadedBeforeTheScreenHasItsViewAreShownWhenItGetsIt() {
        // The host created but not started: the screen is, and loads its settings, but has no view yet.
        val host = Robolectric.buildActivity(PluginConnectionActivity::class.java, settingsIntent()).create()
        host.get().supportFragmentManager.executePendingTransactions()
        val screen = host.get().supportFragmentManager.fragments.filterIsInstance<PluginSyncSettingsFragment>().single()
        val loaded = PluginSyncSettingsPresenter::class.java.getDeclaredField("settings").apply { isAccessible = true }
        assertTrue(SignedIn.waitFor(60) { loaded.get(screen.presenter) != null })
        assertNull(screen.view)
        host.start().postCreate(null).resume().visible()
        val shown = SignedIn.waitFor(10) { "Periodically" in host.get().window.decorView.shownTexts() }
        assertTrue(host.get().window.decorView.shownTexts().toString(), shown)
        host.destroy()
    }
}
