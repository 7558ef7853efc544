package ru.dalretra.android.presentation.view.pluginconnection

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.ComposeScreen
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSettingsFragment
import ru.dalretra.android.zenplugin.TestPlugin

/** Bank connection as the accounts list opens it: the banks come from the server's plugin list, a chosen bank opens its connection settings. */
@RunWith(RobolectricTestRunner::class)
class PluginConnectionActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Test
    fun aBankFromThePluginListOpensItsConnectionSettings() {
        SignedIn.user(withServer = true)
        SignedIn.server.publishPlugin("testbank", TestPlugin.COMPANY, TestPlugin.archive("testbank", "function main() {}"))
        val activity = Robolectric.buildActivity(PluginConnectionActivity::class.java,
            PluginConnectionActivity.createListIntent(SignedIn.app)).setup().get()
        val screen = ComposeScreen(activity.findViewById(R.id.content_frame))

        assertTrue(SignedIn.waitFor { screen.texts().any { it.contains("Test Bank") } })
        screen.click("Test Bank")
        assertTrue(SignedIn.waitFor {
            activity.supportFragmentManager.findFragmentById(R.id.content_frame) is PluginConnectionSettingsFragment
        })
    }
}
