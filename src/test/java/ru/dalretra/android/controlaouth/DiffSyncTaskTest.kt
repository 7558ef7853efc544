package ru.dalretra.android.controlaouth

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.StubServer

/** The diff sync against the stand-in server of this machine, as the sync thread runs it. */
@RunWith(RobolectricTestRunner::class)
class DiffSyncTaskTest {
    companion object {
        private val server get() = StubServer.instance
        private var logins = 0
    }

    private var userId = 0L

    /** Registers a new user with the server and keeps its token as the app does after sign-in. */
    @Before
    fun signIn() {
        val login = "user${++logins}@example.org"
        val connection = URL("http://localhost:${server.port()}/oauth2/token/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("grant_type=registration&username=$login&password=secret".toByteArray()) }
        val answer = JSONObject(connection.inputStream.bufferedReader().readText())
        SessionStorage.setAccessToken(answer.getString("access_token"))
        userId = answer.getLong("user_id")
        DatabaseManager.open()
        assertNull(sync())
        SessionCache.initialize()
    }

    /** Runs one sync to its end and gives its error, null when it saved. */
    private fun sync(): Throwable? {
        var error: Throwable? = null
        var saved = false
        DiffSyncTask(object : DalreTraAPI.SyncObserver {
            override fun onError(e: Throwable) { error = e }
            override fun onSaved(event: ObjectTable.SaveEvent?) { saved = true }
            override fun onProgress(progress: Float) {}
        }).run()
        assertTrue(saved || error != null)
        return error
    }

    private fun newAccountWithPurchase(originalMerchant: String? = null): Transaction {
        val account = Account()
        account.title = "Wallet"
        account.type = "cash"
        account.instrument = ru.dalretra.android.SignedIn.ROUBLE
        account.saveImmediately()
        SessionCache.initialize() // the session knows the account, as after the editor's save
        val transaction = Transaction()
        transaction.outcome = BigDecimal("150")
        transaction.income = BigDecimal.ZERO
        transaction.outcomeAccount = account.id
        transaction.incomeAccount = account.id
        transaction.payee = "Coffee"
        transaction.date = Date()
        transaction.originalMerchantJson = originalMerchant
        transaction.saveImmediately()
        return transaction
    }

    private fun localTransaction(id: String) =
        ObjectTable.fetchFirst(Transaction::class.java, "id = ?", arrayOf(id)) as Transaction

    @Test
    fun recordsMadeOnTheDeviceReachTheServerAndItsChangesComeBack() {
        assertNotNull(ObjectTable.fetchFirst(ru.dalretra.android.tableobjects.Instrument::class.java, "id = ?", arrayOf(ru.dalretra.android.SignedIn.ROUBLE.toString())))
        val transaction = newAccountWithPurchase()

        assertNull(sync())
        assertEquals("Wallet", server.record(userId, "account", transaction.outcomeAccount)!!["title"])
        val onServer = server.record(userId, "transaction", transaction.id)!!
        assertEquals("Coffee", onServer["payee"])
        assertEquals(transaction.outcomeAccount, onServer["outcomeAccount"])

        server.change(userId, "transaction", LinkedHashMap(onServer).apply { put("payee", "Bakery") })
        assertNull(sync())
        assertEquals("Bakery", localTransaction(transaction.id).payee)
    }

    @Test
    fun aPurchaseWithAnEmptyOriginalMerchantStillReachesTheServer() {
        // an import whose bank gave an empty merchant leaves "" rather than null
        val transaction = newAccountWithPurchase(originalMerchant = "")

        assertNull(sync())
        val onServer = server.record(userId, "transaction", transaction.id)!!
        assertEquals("Coffee", onServer["payee"])
        assertNull(onServer["merchantVenue"])
        assertNull(onServer["originalMerchant"])
    }

    @Test
    fun aBudgetSavedInTheAppComesBackAfterAFreshSignIn() {
        Budget().apply { tag = "food"; total = false; date = DateHelper.getMonthStart(Date()); income = BigDecimal.ZERO; outcome = BigDecimal("9500.50") }.saveImmediately()
        assertNull(sync())

        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        DalreTra.logout() // a fresh database, as on a new device
        val answer = ru.dalretra.android.SignedIn.post("/oauth2/token/", "grant_type=password&username=user$logins@example.org&password=secret", null)
        SessionStorage.setAccessToken(JSONObject(answer).getString("access_token"))
        assertNull(sync())
        val back = ObjectTable.queryObjects(Budget::class.java, "tag = ?", arrayOf("food")).single() as Budget
        assertEquals(0, BigDecimal("9500.50").compareTo(back.outcome))
    }

    @Test
    fun aFailedRequestLeavesLocalDataAsItWas() {
        val transaction = newAccountWithPurchase()
        val localTimestamp = SessionStorage.getLocalTimestamp()
        val serverTimestamp = SessionStorage.getLastServerTimestamp()
        SessionStorage.setAccessToken("expired")

        assertTrue(sync() is DalreTraAPI.AuthorizationException)
        assertEquals("Coffee", localTransaction(transaction.id).payee)
        assertEquals(localTimestamp, SessionStorage.getLocalTimestamp())
        assertEquals(serverTimestamp, SessionStorage.getLastServerTimestamp())
        assertNull(server.record(userId, "transaction", transaction.id))
    }
}
