package ru.dalretra.android.controlaouth

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.ObjectTable
import server.DalreTraServer
import ru.dalretra.android.StubServer

/**
 * After the program's own logout has cleared what an earlier test left (the database and session cache are
 * process-wide), registers a new user with the tests' stand-in server, keeps the session as the app does after
 * sign-in (token and user id), lets [configure] store the user's records on the server, syncs them in as the sync
 * thread does and loads the session cache. Gives the user id.
 */
fun signInOnServer(configure: (DalreTraServer, Long) -> Unit = { _, _ -> }): Long {
    ru.dalretra.android.SignedIn.clearSync()
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    DalreTra.logout()
    val server = StubServer.instance
    val connection = URL("http://localhost:${server.port()}/oauth2/token/").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("grant_type=registration&username=${UUID.randomUUID()}@example.org&password=secret".toByteArray()) }
    val answer = JSONObject(connection.inputStream.bufferedReader().readText())
    val id = answer.getLong("user_id")
    SessionStorage.setAccessToken(answer.getString("access_token"))
    SessionStorage.setUserId(id)
    configure(server, id)
    var error: Throwable? = null
    DiffSyncTask(object : DalreTraAPI.SyncObserver {
        override fun onError(e: Throwable) { error = e }
        override fun onSaved(event: ObjectTable.SaveEvent?) {}
        override fun onProgress(progress: Float) {}
    }).run()
    error?.let { throw it }
    SessionCache.initialize()
    return id
}
