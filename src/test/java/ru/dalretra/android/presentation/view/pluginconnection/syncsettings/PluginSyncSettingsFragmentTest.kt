package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import android.view.View
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.zenplugin.TestPlugin
import ru.dalretra.mobile.domain.model.entity.Connection

/** A bank connection's sync settings as the accounts list opens them: the auto-import mode chosen is kept on the connection. */
@RunWith(RobolectricTestRunner::class)
class PluginSyncSettingsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Test
    fun theChosenAutoImportIsSavedOnTheConnection() {
        SignedIn.user(withServer = true)
        val script = "function main() { DalreTra.setResult({success: true}); }"
        SignedIn.server.publishPlugin("testbank", TestPlugin.COMPANY, TestPlugin.archive("testbank", script))
        TestPlugin.install("testbank", script)
        PluginConnection().apply {
            id = "conn-testbank"; pluginId = "testbank"; company = TestPlugin.COMPANY; status = Connection.Status.OK
            autoImport = Connection.AutoScrape.PERIODICAL.ordinal.toLong(); timestamp = 1
        }.saveImmediately()
        val host = Robolectric.buildActivity(PluginConnectionActivity::class.java,
            PluginConnectionActivity.createConnectionIntent(SignedIn.app, "testbank", "conn-testbank")).setup()
        val screen = host.get().window.decorView
        assertTrue(SignedIn.waitFor(60) { "Periodically" in screen.shownTexts() })
        host.get().findViewById<View>(R.id.viewAutoImport).performClick()
        val options = ShadowDialog.getLatestDialog().window!!.decorView
        val morning = { arrayListOf<View>().also { options.findViewsWithText(it, "Every morning", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        assertTrue(options.shownTexts().toString(), SignedIn.waitFor(10) { morning() != null })
        (morning()!!.parent as View).performClick()
        host.pause().stop()
        assertTrue(SignedIn.waitFor(30) { (ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-testbank'") as PluginConnection)
            .autoImport == Connection.AutoScrape.EVERY_MORNING.ordinal.toLong() })
        host.destroy()
    }
}
