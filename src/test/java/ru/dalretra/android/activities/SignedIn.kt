package ru.dalretra.android.activities

import android.content.ContentValues
import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.DalreTra
import ru.dalretra.android.SignedIn.ROUBLE
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.User

/**
 * A signed-in user with a cash account in roubles, set up after the program's own logout has cleared what
 * an earlier test left (the database and session cache are process-wide).
 */
fun signIn() {
    ru.dalretra.android.SignedIn.clearSync()
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    DalreTra.logout()
    // Currencies come with the sync, as rows of their table.
    DatabaseManager.getDatabase().insert("instrument", null, ContentValues().apply {
        put("id", ROUBLE); put("title", "Russian ruble"); put("shortTitle", "RUB"); put("symbol", "₽"); put("rate", 1)
    })
    User().apply { lid = 1L; login = "user@mail.example"; currency = ROUBLE }.saveImmediately()
    Account().apply { id = "cash"; title = "Cash"; type = "cash"; user = 1L; instrument = ROUBLE }.saveImmediately()
    SessionStorage.setAccessToken("token")
    // The session's caches are read anew: an earlier test's background work may have loaded them between the logout
    // and the user's save, with no user in them.
    ru.dalretra.android.support.SessionCache.initialize()
}
