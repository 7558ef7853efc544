package ru.dalretra.android

import android.app.Application
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.User
import server.DalreTraServer

/**
 * A signed-in user as StartTest sets one up (user, rouble, cash account, token) with WorkManager's
 * test instance. With the server, the user is registered on the stand-in server first
 * and signs in with its token (StubServer: one server for the whole run, on the host setting).
 */
object SignedIn {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The rouble's instrument id, as the stand-in server numbers it; tests name the rouble by it. */
    const val ROUBLE = 2L

    val server: DalreTraServer get() = StubServer.instance
    private var registered = 0
    /** The signed-in user's access token. */
    var token = "token"
        private set

    /**
     * Clears what an earlier test left waiting for a main-looper message that Robolectric dropped at that test's end:
     * a sync run marked as running (later syncs would wait for it forever) and Compose's main dispatcher, which posts
     * once and waits for that message (no Compose screen would draw or update again).
     */
    fun clearSync() {
        listOf("syncRunning" to false, "syncObservable" to null).forEach { (name, value) ->
            ru.dalretra.android.controlaouth.DalreTraAPI::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        // An earlier test's sync that reported back while the next test's Application was still starting (its main
        // handler not yet set) ended its thread with an error; a sync posted to that thread would never run: a new one starts.
        val syncThread = ru.dalretra.android.controlaouth.DalreTraAPI::class.java.getDeclaredField("syncThread").apply { isAccessible = true }
        if ((syncThread.get(null) as android.os.HandlerThread?)?.isAlive == false) syncThread.set(null, null)
        // The waiting tasks belong to the earlier test's screens: dropped, with the snapshot manager that waited among them.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        listOf("toRunTrampolined", "toRunOnFrame").forEach { (field(AndroidUiDispatcher::class.java, it).get(ui) as MutableList<*>).clear() }
        listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach { field(AndroidUiDispatcher::class.java, it).setBoolean(ui, false) }
        listOf("started", "sent").forEach { (field(Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager"), it).get(null) as AtomicBoolean).set(false) }
    }

    fun user(withServer: Boolean = false): Long {
        clearSync()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        var lid = 1L
        token = "token"
        val login = "anna${++registered}"
        if (withServer) {
            val answer = post("/oauth2/token/", "grant_type=registration&username=$login&password=secret1&email=$login@example.com", null)
            token = Regex("\"access_token\":\"([^\"]+)\"").find(answer)!!.groupValues[1]
            lid = Regex("\"user_id\":(\\d+)").find(answer)!!.groupValues[1].toLong()
        }
        // A fresh store, as for a new install: the open database outlives each test's Application.
        DatabaseManager.close()
        DatabaseManager.open()
        // Instruments come only from the server's sync, written as it writes them.
        DatabaseManager.getDatabase().execSQL("INSERT OR REPLACE INTO instrument (id, title, shortTitle, symbol, rate, changed) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(ROUBLE, "Российский рубль", "RUB", "₽", "1", 1))
        User().apply { this.lid = lid; this.login = login; email = "$login@example.com"; currency = ROUBLE }.saveImmediately()
        Account().apply { id = "cash"; title = "Cash"; type = "cash"; user = lid; instrument = ROUBLE }.saveImmediately()
        SessionStorage.setAccessToken(token)
        SessionStorage.setUserId(lid)
        SessionStorage.setUserLogin(login)
        SessionCache.initialize()
        return lid
    }

    fun post(path: String, body: String, token: String?): String {
        val connection = URL("http://localhost:${server.port()}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** Idles the main looper until the condition holds (work on other threads goes on meanwhile). */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(50)
        }
        return condition()
    }
}
