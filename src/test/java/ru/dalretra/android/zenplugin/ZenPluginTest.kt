package ru.dalretra.android.zenplugin

import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.liquidplayer.javascript.JSContext
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.SignedIn
import ru.dalretra.android.support.ResultCallback
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.mobile.domain.model.entity.Connection

/** The plugin engine's rules: how a run's end sets its connection, the script signature, and where a downloaded plugin may go. */
@RunWith(RobolectricTestRunner::class)
class ZenPluginTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Before
    fun signIn() {
        SignedIn.user(withServer = true)
    }

    /** Runs the plugin on its connection as the connection screens do, and gives the connection's status after the run. */
    private fun run(pluginId: String): Connection.Status {
        PluginConnection().apply {
            id = "conn-$pluginId"; this.pluginId = pluginId; company = TestPlugin.COMPANY; status = Connection.Status.OK; timestamp = 1
        }.saveImmediately()
        var done = false
        ZenPlugin.scrapeNow(ZenPlugin(pluginId, "conn-$pluginId"), null, ResultCallback { _, _ -> done = true })
        SignedIn.waitFor { done }
        return (ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-$pluginId'") as PluginConnection).status
    }

    @Test
    fun theEndOfARunSetsItsConnectionsStatus() {
        mapOf(
            "function main() { DalreTra.setResult({success: false, message: '[IPR] SMS code needed'}); }" to Connection.Status.USER_INPUT_REQUESTED,
            "function main() { DalreTra.setResult({success: false, message: 'Wrong password', fatal: true}); }" to Connection.Status.INVALID_PREFERENCES,
            "function main() { throw new Error('bank is down'); }" to Connection.Status.ERROR,
            "function main() { }" to Connection.Status.ERROR,
        ).entries.forEachIndexed { i, (script, status) ->
            TestPlugin.install("bank$i", script)
            assertEquals(script, status, run("bank$i"))
        }
    }

    @Test
    fun aScriptThatIsNotTheSignedOneDoesNotRun() {
        TestPlugin.install("forged", "function main() { DalreTra.setResult({success: true, account: [{id: 'a', type: 'ccard', title: 'A', instrument: 'RUB', balance: 1}]}); }",
            signed = "function main() { }")
        assertEquals(Connection.Status.INVALID_PREFERENCES, run("forged"))
    }

    @Test
    fun aDownloadedPluginStaysInItsFolderAndANewerInstalledBuildIsKept() {
        SignedIn.server.publishPlugin("evil", TestPlugin.COMPANY, TestPlugin.archive("../evil", "function main() { }"))
        assertThrows(IOException::class.java) { ZenPluginManager.downloadPlugin("evil") }
        assertFalse(File(SignedIn.app.filesDir, "evil").exists())

        TestPlugin.install("kept", "function main() { /* build 2 */ }", build = 2)
        SignedIn.server.publishPlugin("kept", TestPlugin.COMPANY, TestPlugin.archive("kept", "function main() { /* build 1 */ }"))
        assertEquals("kept", ZenPluginManager.downloadPlugin("kept"))
        assertEquals("function main() { /* build 2 */ }", File(ZenPluginManager.getPluginDirectory("kept"), "main.js").readText())
    }

    @Test
    fun aNewerBuildReplacesTheInstalledPluginAndLeavesNoCopy() {
        TestPlugin.install("bank", "function main() { /* build 1 */ }")
        SignedIn.server.publishPlugin("bank", TestPlugin.COMPANY, TestPlugin.archive("bank", "function main() { /* build 2 */ }", build = 2))
        assertEquals("bank", ZenPluginManager.downloadPlugin("bank"))
        assertEquals("function main() { /* build 2 */ }", File(ZenPluginManager.getPluginDirectory("bank"), "main.js").readText())
        assertEquals(emptyList<String>(), File(ZenPluginManager.getPluginDirectory("tmp")).list()!!.toList())
    }

    @Test
    fun aScriptsBooleanIsABooleanAndItsArrayIsNot() {
        val js = JSContext()
        assertTrue(JsValues.isBoolean(js.evaluateScript("false")))
        assertFalse(JsValues.isBoolean(js.evaluateScript("[1, 2]")))
    }

    @Test
    fun aScriptsFalseIsNotTrue() {
        val js = JSContext()
        assertTrue(JsValues.isBooleanTrue(js.evaluateScript("true")))
        assertFalse(JsValues.isBooleanTrue(js.evaluateScript("false")))
    }
}
