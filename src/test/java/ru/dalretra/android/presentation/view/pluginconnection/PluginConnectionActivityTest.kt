package ru.dalretra.android.presentation.view.pluginconnection

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.ComposeScreen
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.presentation.view.pluginconnection.accountimport.PluginAccountImportActivity
import ru.dalretra.android.presentation.view.pluginconnection.failure.PluginConnectionFailureFragment
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.zenplugin.TestPlugin
import ru.dalretra.mobile.domain.model.entity.Connection

/** Bank connection as the accounts list opens it: a bank from the server's plugin list, its settings filled, its accounts chosen, and what the plugin returned saved. */
@RunWith(RobolectricTestRunner::class)
class PluginConnectionActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Test
    fun aConnectedBanksAccountsAndTransactionsAreSaved() {
        SignedIn.user(withServer = true)
        SignedIn.server.publishPlugin("testbank", TestPlugin.COMPANY, TestPlugin.archive("testbank", """
            function main() {
              var login = JSON.parse(DalreTra._getPreferences()).login;
              DalreTra.setResult({success: true,
                account: [{id: "a1", type: "ccard", title: "Visa", instrument: "RUB", balance: 750, syncID: ["4321"]},
                  {id: "a2", type: "ccard", title: "Mastercard", instrument: "RUB", balance: 1000, syncID: ["8765"]}],
                transaction: [{id: "t1", incomeAccount: "a1", outcomeAccount: "a1", income: 0, outcome: 250, date: new Date(), payee: "Coffee " + login},
                  {id: "t2", incomeAccount: "a2", outcomeAccount: "a2", income: 0, outcome: 100, date: new Date(), payee: "Bakery"},
                  {id: "t3", incomeAccount: "a1", outcomeAccount: "a1", income: 5000, outcome: 0, date: new Date(), payee: "Salary"}]});
            }""", """<EditTextPreference key="login" title="Login" obligatory="true"/>"""))
        val activity = Robolectric.buildActivity(PluginConnectionActivity::class.java,
            PluginConnectionActivity.createListIntent(SignedIn.app)).setup().get()
        val banks = ComposeScreen(activity.findViewById(R.id.content_frame))
        assertTrue(SignedIn.waitFor(60) { banks.texts().any { it.contains("Test Bank") } })
        banks.click("Test Bank")
        assertTrue(SignedIn.waitFor(60) { activity.findViewById<EditText>(R.id.etValue) != null })
        activity.findViewById<EditText>(R.id.etValue).setText("anna")
        activity.findViewById<android.view.View>(R.id.btnConnect).performClick()

        // The plugin's new accounts are offered on the import screen, both chosen.
        assertTrue(SignedIn.waitFor(120) { shadowOf(activity).peekNextStartedActivity() != null })
        val importer = Robolectric.buildActivity(PluginAccountImportActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val accounts = ComposeScreen(importer.window.decorView)
        assertTrue(SignedIn.waitFor(60) { accounts.texts().containsAll(listOf("Visa", "Mastercard", "Connect")) })
        accounts.click("Connect")
        assertTrue(SignedIn.waitFor(120) { activity.supportFragmentManager.findFragmentById(R.id.content_frame) is PluginConnectionSuccessFragment })

        val connection = ObjectTable.fetchFirst(PluginConnection::class.java, "pluginID = ?", arrayOf("testbank")) as PluginConnection
        assertEquals(Connection.Status.OK, connection.status)
        val saved = ObjectTable.fetchList(Account::class.java, "pluginConnection = ?", arrayOf(connection.id)).map { it as Account }
        assertEquals(mapOf("Visa" to 750, "Mastercard" to 1000), saved.associate { it.title to it.balance.toInt() })
        val titles = saved.associate { it.id to it.title }
        val spent = ObjectTable.fetchList(Transaction::class.java, null, null).map { it as Transaction }.filter { it.payee != null }
        assertEquals(setOf(Triple("Coffee anna", "Visa", -250), Triple("Bakery", "Mastercard", -100), Triple("Salary", "Visa", 5000)),
            spent.map { Triple(it.payee, titles[it.incomeAccount], (it.income - it.outcome).toInt()) }.toSet())
    }

    @Test
    fun aSecondTryAfterGoingBackFromTheFailureScreenShowsItsFailureAgain() {
        SignedIn.user(withServer = true)
        SignedIn.server.publishPlugin("testbank", TestPlugin.COMPANY, TestPlugin.archive("testbank",
            "function main() { throw new Error('bank is down'); }", """<EditTextPreference key="login" title="Login" obligatory="true"/>"""))
        val activity = Robolectric.buildActivity(PluginConnectionActivity::class.java,
            PluginConnectionActivity.createListIntent(SignedIn.app)).setup().get()
        val banks = ComposeScreen(activity.findViewById(R.id.content_frame))
        assertTrue(SignedIn.waitFor(60) { banks.texts().any { it.contains("Test Bank") } })
        banks.click("Test Bank")
        val failed = { activity.supportFragmentManager.findFragmentById(R.id.content_frame) is PluginConnectionFailureFragment }
        for (attempt in 1..2) {
            assertTrue(SignedIn.waitFor(60) { activity.findViewById<EditText>(R.id.etValue) != null })
            activity.findViewById<EditText>(R.id.etValue).setText("anna")
            activity.findViewById<android.view.View>(R.id.btnConnect).performClick()
            assertTrue("attempt $attempt", SignedIn.waitFor(120) { failed() })
            // Back from the failure screen to the bank's settings, whose view is made anew.
            activity.onBackPressed()
            assertTrue(SignedIn.waitFor(10) { !failed() })
        }
    }

    @Test
    fun theBankListOpenedWithoutManualAddStaysWithoutItWhenRecreated() {
        SignedIn.user(withServer = true)
        // As the plans tab opens it: the bank list without the row that adds an account by hand.
        val host = Robolectric.buildActivity(PluginConnectionActivity::class.java,
            PluginConnectionActivity.createAddIntent(SignedIn.app, false)).setup()
        host.recreate()
        val banks = ComposeScreen(host.get().findViewById(R.id.content_frame))
        assertTrue(SignedIn.waitFor(60) { banks.texts().isNotEmpty() })
        assertFalse(banks.texts().toString(), host.get().getString(R.string.plugins_addAccountWithoutConnection) in banks.texts())
    }
}
