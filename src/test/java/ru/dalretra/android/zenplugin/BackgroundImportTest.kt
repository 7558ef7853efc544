package ru.dalretra.android.zenplugin

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.util.TimeZone
import java.math.BigDecimal
import java.util.concurrent.ThreadPoolExecutor
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.DalreTra
import ru.dalretra.android.SignedIn
import ru.dalretra.android.infrastructure.evtenex.BackgroundPeriodicWorker
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.mobile.domain.model.entity.Connection

/** The periodic bank import as WorkManager runs it: the plugin's script runs on the engine and its data lands in the tables. */
@RunWith(RobolectricTestRunner::class)
class BackgroundImportTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    private val zone = TimeZone.getDefault()

    private var user = 0L

    @Before
    fun signIn() {
        user = SignedIn.user(withServer = true)
        // The session's start schedules the background import in a background task (EvteNexService.postUpdate), which
        // ends before the test's connection is saved, so that only the test's run imports.
        val background = DalreTra::class.java.getDeclaredField("backgroundExecutor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor
        SignedIn.waitFor { background.activeCount == 0 && background.queue.isEmpty() }
        // The worker imports from 8 to 23 o'clock: a zone where it is now midday.
        val utcHour = ((System.currentTimeMillis() / 3_600_000) % 24).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(12 - utcHour)))
    }

    @After
    fun stop() {
        TimeZone.setDefault(zone)
    }

    private fun connect(pluginId: String) = PluginConnection().apply {
        id = "conn-$pluginId"; this.pluginId = pluginId; company = TestPlugin.COMPANY; status = Connection.Status.ERROR
        autoImport = Connection.AutoScrape.PERIODICAL.ordinal.toLong(); timestamp = 1
    }.saveImmediately()

    private fun runWorker(): ListenableWorker.Result? {
        var result: ListenableWorker.Result? = null
        val worker = TestListenableWorkerBuilder<BackgroundPeriodicWorker>(SignedIn.app).build()
        thread { result = runBlocking { worker.doWork() } }
        SignedIn.waitFor(20) { result != null }
        return result
    }

    @Test
    fun aPeriodicImportSavesThePluginsTransactionsOnTheLinkedAccount() {
        TestPlugin.install("testbank", """
            function main() {
              DalreTra.setResult({success: true,
                account: [{id: "acc1", type: "ccard", title: "Visa", instrument: "RUB", balance: 750, syncID: ["4321"]}],
                transaction: [{id: "t1", incomeAccount: "acc1", outcomeAccount: "acc1", income: 0, outcome: 250,
                  date: new Date(), payee: "Coffee House"}]});
            }""")
        connect("testbank")
        // The card the first connection linked (the background import creates no account unasked).
        Account().apply {
            id = "visa"; title = "Visa"; type = "ccard"; instrument = SignedIn.ROUBLE; user = this@BackgroundImportTest.user
            syncIds = setOf("4321"); pluginConnection = "conn-testbank"; company = TestPlugin.COMPANY
        }.saveImmediately()

        assertEquals(ListenableWorker.Result.success(), runWorker())
        val spent = ObjectTable.fetchFirst(Transaction::class.java, "outcomeAccount = ?", arrayOf("visa")) as Transaction
        assertEquals(0, BigDecimal("250").compareTo(spent.outcome))
        assertEquals("Coffee House", spent.payee)
        assertEquals(Connection.Status.OK, (ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-testbank'") as PluginConnection).status)
    }

    @Test
    fun anAccountOfABankNotInTheCompaniesStillImportsOnTheLinkedAccount() {
        TestPlugin.install("otherbank", """
            function main() {
              DalreTra.setResult({success: true,
                account: [{id: "acc1", type: "ccard", title: "Visa", instrument: "RUB", balance: 750, syncID: ["4321"], company: "7777"}],
                transaction: [{id: "t1", incomeAccount: "acc1", outcomeAccount: "acc1", income: 0, outcome: 250,
                  date: new Date(), payee: "Coffee House"}]});
            }""")
        connect("otherbank")
        Account().apply {
            id = "visa"; title = "Visa"; type = "ccard"; instrument = SignedIn.ROUBLE; user = this@BackgroundImportTest.user
            syncIds = setOf("4321"); pluginConnection = "conn-otherbank"; company = TestPlugin.COMPANY
        }.saveImmediately()

        assertEquals(ListenableWorker.Result.success(), runWorker())
        val spent = ObjectTable.fetchFirst(Transaction::class.java, "outcomeAccount = ?", arrayOf("visa")) as Transaction
        assertEquals(0, BigDecimal("250").compareTo(spent.outcome))
        assertEquals(Connection.Status.OK, (ObjectTable.fetchOne(PluginConnection::class.java, "id = 'conn-otherbank'") as PluginConnection).status)
    }
}
