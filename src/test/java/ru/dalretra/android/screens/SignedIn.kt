package ru.dalretra.android.screens

import android.content.ContentValues
import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import java.math.BigDecimal
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.SignedIn.ROUBLE
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.User

/** A signed-in user with one currency and a cash account of 100, as StartTest sets one up. */
object SignedIn {
    fun setUp() {
        ru.dalretra.android.SignedIn.clearSync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // The database and session caches are static: the previous test's user signs out first.
        DalreTra.logout()
        // Currencies come only from the server's sync (the table object writes none).
        DatabaseManager.getDatabase().insert("instrument", null, ContentValues().apply {
            put("id", ROUBLE); put("title", "Рубль"); put("shortTitle", "RUB"); put("symbol", "₽"); put("rate", "1")
        })
        User().apply { lid = 1L; login = "user@mail.example"; currency = ROUBLE }.saveImmediately()
        account("cash", "Cash", BigDecimal(100))
        SessionStorage.setAccessToken("token")
        SessionCache.initialize()
    }

    fun account(id: String, title: String, balance: BigDecimal, type: String = "cash") =
        Account().apply {
            this.id = id; this.title = title; this.type = type; user = 1L; instrument = ROUBLE
            this.balance = balance; startBalance = BigDecimal.ZERO; inBalance = true; archive = false
        }.also { it.saveImmediately() }

    /** Lets the app's background work and the main looper settle. */
    fun idle(times: Int = 20) = repeat(times) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
}

/** The texts of the shown text views under this view. */
fun android.view.View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

fun android.view.View.allTexts(): List<String> = when (this) {
    is android.widget.TextView -> listOf(text.toString())
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
    else -> emptyList()
}
