package ru.dalretra.android.infrastructure.statusbarnotifications

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.SignedIn
import ru.dalretra.android.controlaouth.signInOnServer
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction

/** A bank app's notification, as the system hands it to the connected listener, is parsed with the bank's formats into an expense. */
@RunWith(RobolectricTestRunner::class)
class StatusBarNotificationListenerTest {
    private val bank = 4625L
    private val bankApp = "com.example.bank"

    @Test
    fun aBankNotificationBecomesAnExpenseOfTheCardItNames() {
        signInOnServer { stub, id ->
            stub.change(id, "company", mutableMapOf<String, Any>("id" to bank, "title" to "Bank"))
            stub.change(id, "phone", mutableMapOf<String, Any>("id" to 2L, "company" to bank, "number" to bankApp))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 2L, "company" to bank,
                "regexp" to "Pokupka ([\\d.]+) karta \\*(\\d{4}) (.+)", "columns" to "outcome;syncid;payee"))
        }
        val card = Account().apply { title = "Card"; type = "ccard"; instrument = SignedIn.ROUBLE; company = bank; setSyncIds("5678") }
        card.saveImmediately()
        SessionCache.initialize()

        val listener = Robolectric.buildService(StatusBarNotificationListener::class.java).create().get()
        listener.onListenerConnected()
        ShadowLooper.idleMainLooper()
        val notification = Notification.Builder(SignedIn.app, "bank").setContentTitle("Bank")
            .setContentText("Pokupka 150.00 karta *5678 Coffee Bar").setStyle(Notification.BigTextStyle()).build()
        listener.onNotificationPosted(StatusBarNotification(bankApp, bankApp, 1, null, 0, 0, notification,
            Process.myUserHandle(), null, System.currentTimeMillis()))

        var expense: Transaction? = null
        SignedIn.waitFor {
            expense = ObjectTable.fetchFirst(Transaction::class.java, "outcomeAccount = ?", arrayOf(card.id)) as Transaction?
            expense != null
        }
        assertEquals(0, BigDecimal("150").compareTo(expense!!.outcome))
    }
}
