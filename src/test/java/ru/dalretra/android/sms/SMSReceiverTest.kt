package ru.dalretra.android.sms

import android.content.Intent
import java.io.Serializable
import java.math.BigDecimal
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.SignedIn
import ru.dalretra.android.controlaouth.signInOnServer
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction

/** A bank's SMS, received by the manifest's receiver, is parsed with the bank's formats from the server into an expense or income. */
@RunWith(RobolectricTestRunner::class)
class SMSReceiverTest {
    private val bank = 4624L

    @Before
    fun signedIn() {
        signInOnServer { stub, id ->
            stub.change(id, "company", mutableMapOf<String, Any>("id" to bank, "title" to "Bank"))
            stub.change(id, "phone", mutableMapOf<String, Any>("id" to 1L, "company" to bank, "number" to "900"))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 1L, "company" to bank,
                "regexp" to "Pokupka ([\\d.]+) karta \\*(\\d{4}) (.+)", "columns" to "outcome;syncid;payee"))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 2L, "company" to bank,
                "regexp" to "Zachislenie ([\\d.]+) karta \\*(\\d{4})", "columns" to "income;syncid"))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 3L, "company" to bank,
                "regexp" to "Perevod ([\\d.]+) (\\w{3}), zachisleno ([\\d.]+) karta \\*(\\d{4})", "columns" to "op_income;instrument;income;syncid"))
        }
    }

    companion object {
        /** A GSM SMS-DELIVER PDU in UCS-2 from a numeric sender, stamped now. */
        private fun deliverPdu(sender: String, text: String): ByteArray {
            fun swapped(value: Int) = (value % 10 shl 4) or (value / 10)
            val address = (sender + "F".repeat(sender.length % 2)).chunked(2)
                .map { (Character.digit(it[1], 16) shl 4) or Character.digit(it[0], 16) }
            val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val stamp = listOf(now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0).map(::swapped)
            val body = text.toByteArray(Charsets.UTF_16BE)
            return (listOf(0, 4, sender.length, 0x81) + address + listOf(0, 8) + stamp + body.size)
                .map(Int::toByte).toByteArray() + body
        }

        /**
         * A bank's SMS from "900" as Android delivers it: SMS_RECEIVED to the manifest's receiver, which starts SMSService;
         * waits until the service has done with it and stopped (nothing of it is left to run in a later test).
         */
        fun receive(text: String) {
            val app = RuntimeEnvironment.getApplication()
            app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(deliverPdu("900", text)) as Serializable))
            ShadowLooper.idleMainLooper()
            val service = Robolectric.buildService(SMSService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
            SignedIn.waitFor(30) { shadowOf(service).isStoppedBySelf }
        }
    }

    private fun card(number: String) = Account().apply { title = "Card $number"; type = "ccard"; instrument = SignedIn.ROUBLE
        company = bank; setSyncIds(number); balance = BigDecimal("10000"); saveImmediately() }

    private fun balance(card: Account) = (ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf(card.id)) as Account).balance

    /** Three messages in a row: each moves only its own card's balance, once (the earlier messages, parsed again for the duplicate check, move none). */
    @Test
    fun messagesInARowMoveEachBalanceOnce() {
        val first = card("3388")
        val second = card("9071")
        SessionCache.initialize()
        fun transactions() = ObjectTable.fetchLimited(Transaction::class.java, null, null, null).size
        receive("Pokupka 1249.90 karta *3388 Shop")
        receive("Zachislenie 32000.00 karta *9071")
        receive("Pokupka 480.00 karta *9071 Cafe")
        assertEquals(3, transactions())
        assertEquals(0, BigDecimal("8750.10").compareTo(balance(first)))
        assertEquals(0, BigDecimal("41520").compareTo(balance(second)))
    }

    @Test
    fun aPurchaseSmsBecomesAnExpenseOfTheCardItNames() {
        val card = Account().apply { title = "Card"; type = "ccard"; instrument = ru.dalretra.android.SignedIn.ROUBLE; company = bank; setSyncIds("1234") }
        card.saveImmediately()
        SessionCache.initialize()

        receive("Pokupka 150.00 karta *1234 Coffee Bar")
        val expense = ObjectTable.fetchFirst(Transaction::class.java, "outcomeAccount = ?", arrayOf(card.id)) as Transaction?
        assertEquals(0, BigDecimal("150").compareTo(expense!!.outcome))
        assertEquals(card.id, expense.incomeAccount)
    }

    /** An income of which the bank credits less than the sum sent, in the card's currency: the card gets what was credited. */
    @Test
    fun anIncomeCreditedBelowItsSumRaisesTheCardByTheCreditedAmount() {
        val card = card("5512")
        SessionCache.initialize()
        receive("Perevod 1000.00 RUB, zachisleno 990.00 karta *5512")
        assertEquals(0, BigDecimal("10990").compareTo(balance(card)))
    }
}
