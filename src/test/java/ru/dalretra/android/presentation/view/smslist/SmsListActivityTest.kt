package ru.dalretra.android.presentation.view.smslist

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.controlaouth.signInOnServer
import ru.dalretra.android.sms.SMSReceiverTest
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.TextView

/** The SMS list shows the inbox's bank messages with their status; tapping an unparsed one imports its expense. */
@RunWith(RobolectricTestRunner::class)
class SmsListActivityTest {
    /** The phone's SMS inbox (content://sms/inbox), answering the queries as the system's does. */
    class Inbox : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address, date, body)") }
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?) = uri.also { db.insert("inbox", null, values) }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            db.rawQuery("SELECT ${projection!!.joinToString()} FROM inbox" + (selection?.let { " WHERE $it" } ?: "") + " ORDER BY $sort", args)
        override fun getType(uri: Uri) = null
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    }

    private val bank = 4624L

    /** The bank's formats on the server, a card of the bank and the inbox; runs [before] (signed in), then opens the SMS list. */
    private fun smsList(card: Account, vararg inbox: Pair<String, String>, before: () -> Unit = {}): ListView {
        signInOnServer { stub, id ->
            stub.change(id, "company", mutableMapOf<String, Any>("id" to bank, "title" to "Bank"))
            stub.change(id, "phone", mutableMapOf<String, Any>("id" to 1L, "company" to bank, "number" to "900"))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 1L, "company" to bank,
                "regexp" to "Pokupka ([\\d.]+) karta \\*(\\d{4}) (.+)", "columns" to "outcome;syncid;payee"))
            stub.change(id, "foreignFormat", mutableMapOf<String, Any>("id" to 2L, "company" to bank,
                "regexp" to "Karta \\*(\\d{4}): spisanie ([\\d ,]+) (\\w+); (.+)\\. Ostatok ([\\d ,]+)", "columns" to "syncid;outcome;instrument;payee;balance"))
        }
        card.apply { type = "ccard"; instrument = SignedIn.ROUBLE; company = bank; saveImmediately() }
        SessionCache.initialize()
        before()
        shadowOf(SignedIn.app).grantPermissions(Manifest.permission.READ_SMS)
        Robolectric.setupContentProvider(Inbox::class.java, "sms")
        inbox.forEach { (from, text) -> SignedIn.app.contentResolver.insert(
            Uri.parse("content://sms/inbox"), ContentValues().apply { put("address", from); put("date", System.currentTimeMillis()); put("body", text) }) }
        val activity = Robolectric.buildActivity(SmsListActivity::class.java, SmsListActivity.createIntent(SignedIn.app)).setup().get()
        return activity.findViewById(R.id.list_view)
    }

    private fun statuses(list: ListView) = (0 until list.adapter.count).filter { list.adapter.getItemViewType(it) == 0 }
        .map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.status_label).text.toString() }

    @Test
    fun aBankSmsIsListedAndTappingItImportsTheExpense() {
        val card = Account().apply { title = "Card"; setSyncIds("1234") }
        val list = smsList(card, "900" to "Pokupka 150.00 karta *1234 Coffee Bar", "Mom" to "Call me at 5")
        // Only the bank's message is listed, not parsed yet.
        SignedIn.waitFor { statuses(list).isNotEmpty() }
        assertEquals(listOf("Not recognized"), statuses(list))

        list.performItemClick(null, 0, list.adapter.getItemId(0))
        // It shows as parsed, with the toast, and its expense is saved on the card.
        SignedIn.waitFor { statuses(list) == listOf("Recognized") }
        assertEquals(listOf("Recognized"), statuses(list))
        assertEquals("Transaction added", ShadowToast.getTextOfLatestToast())
        val expense = ObjectTable.fetchFirst(Transaction::class.java, "outcomeAccount = ?", arrayOf(card.id)) as Transaction
        assertEquals(0, "150".toBigDecimal().compareTo(expense.outcome))
    }

    /** On a card that a received bank SMS has already imported to (and so stored anew), a tapped SMS with the balance is imported too. */
    @Test
    fun tappingASmsOfACardAlreadyImportedToImportsIt() {
        val card = Account().apply { title = "Card"; setSyncIds("3388"); balance = "10000".toBigDecimal() }
        val list = smsList(card, "900" to "Karta *3388: spisanie 2 500,00 RUB; AZS 17. Ostatok 6 250,10") {
            SMSReceiverTest.receive("Pokupka 1249.90 karta *3388 Shop")
        }
        SignedIn.waitFor { statuses(list) == listOf("Not recognized") }
        list.performItemClick(null, 0, list.adapter.getItemId(0))
        SignedIn.waitFor { statuses(list) == listOf("Recognized") }
        assertEquals(listOf("Recognized"), statuses(list))
        assertEquals(2, ObjectTable.fetchList(Transaction::class.java, "outcomeAccount = ?", arrayOf(card.id)).size)
    }

    /** The row of a card with recognition off offers to turn it on; its button stores the card with recognition on. */
    @Test
    fun turningRecognitionOnKeepsTheCard() {
        val card = Account().apply { title = "Card"; setSyncIds("1234"); enableSMS = false }
        val list = smsList(card, "900" to "Pokupka 150.00 karta *1234 Coffee Bar")
        SignedIn.waitFor { statuses(list) == listOf("Recognition is off for this account") }
        list.adapter.getView(0, null, list).findViewById<View>(R.id.enable_parsing_button).performClick()
        fun stored() = ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf(card.id)) as Account?
        SignedIn.waitFor { stored()?.enableSMS == true }
        assertEquals(true, stored()?.enableSMS)
    }
}
