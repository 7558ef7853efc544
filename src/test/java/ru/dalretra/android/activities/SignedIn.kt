package ru.dalretra.android.activities

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.DalreTra
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.User

/**
 * A signed-in user with a cash account, set up after the program's own logout has cleared what
 * an earlier test left (the database and session cache are process-wide).
 */
fun signIn() {
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    DalreTra.logout()
    User().apply { lid = 1L; login = "user@mail.example"; currency = 1L }.saveImmediately()
    Account().apply { id = "cash"; title = "Cash"; type = "cash"; user = 1L; instrument = 1L }.saveImmediately()
    SessionStorage.setAccessToken("token")
}
