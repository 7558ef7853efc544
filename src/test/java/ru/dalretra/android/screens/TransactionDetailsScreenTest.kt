package ru.dalretra.android.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import java.time.LocalDate
import java.util.Date
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.ComposeScreen
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.waitFor
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Merchant
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction

/** The details sheet as the timeline opens it for a tapped operation: the payee and sum, and the category offered to the merchant's other operations. */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailsScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    /** An expense of 25 on the cash account, its details opened as the timeline opens them. */
    private fun openACoffeeOf25(): TransactionActivity {
        Transaction().apply {
            id = "t1"; user = 1L; date = Date(); payee = "Coffee shop"
            income = BigDecimal.ZERO; outcome = BigDecimal(25); incomeAccount = "cash"; outcomeAccount = "cash"
        }.saveImmediately()
        val intent = TransactionActivity.createIntent(RuntimeEnvironment.getApplication(), "t1")
        return Robolectric.buildActivity(TransactionActivity::class.java, intent).setup().get().also { SignedIn.idle() }
    }

    @Test
    fun showsThePayeeAndTheNegativeSumOfAnExpense() {
        val activity = openACoffeeOf25()

        assertEquals("Coffee shop", activity.findViewById<TextView>(R.id.tvPayee).text.toString())
        assertTrue(Regex("[−-]\\D*25").containsMatchIn(activity.findViewById<TextView>(R.id.tvSum).text))
    }

    /** A delete from the details gives the account back what the expense took. */
    @Test
    fun deletingAnExpenseRestoresTheAccountsBalance() {
        SignedIn.account("cash", "Cash", BigDecimal(75)) // 100 less the expense of 25
        SessionCache.initialize()
        val activity = openACoffeeOf25()
        activity.findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { ObjectTable.fetchFirst(Transaction::class.java, "id = ?", arrayOf("t1")) == null && Account("cash").balance.compareTo(BigDecimal(75)) != 0 }
        assertNull(ObjectTable.fetchFirst(Transaction::class.java, "id = ?", arrayOf("t1")))
        assertEquals(0, BigDecimal(100).compareTo(Account("cash").balance))
    }

    @Test
    fun offersToSpreadTheCategoryToTheMerchantsOtherOperations() {
        fun put(table: Class<out ObjectTable>, json: String) = ObjectTable.importFromJson(table, JSONObject(json))
        put(Merchant::class.java, """{"id":"m1","title":"Coffee shop","user":1}""")
        put(Tag::class.java, """{"id":"food","title":"Food","user":1,"showOutcome":true}""")
        val (tagged, other) = List(2) { UUID.randomUUID().toString() }
        for ((id, tags) in listOf(tagged to "[\"food\"]", other to "[]")) put(Transaction::class.java,
            """{"id":"$id","user":1,"date":"${LocalDate.now()}","created":1,"changed":1,"income":0,"incomeAccount":"cash","outcome":25,"outcomeAccount":"cash","merchant":"m1","tag":$tags}""")
        val intent = TransactionActivity.createIntent(RuntimeEnvironment.getApplication(), tagged)
        val activity = Robolectric.buildActivity(TransactionActivity::class.java, intent).setup().get()
        val message = activity.getString(R.string.transactionDetails_spreadTagForMerchant, "Coffee shop", "Food")
        // The suggestion and the spreading are both worked out off the main thread.
        waitFor { message in activity.shownTexts() }
        assertTrue(activity.shownTexts().toString(), message in activity.shownTexts())
        ComposeScreen(activity.window.decorView).click(activity.getString(R.string.yes))
        waitFor { Transaction(other).tags.isNotEmpty() }
        assertEquals(setOf("food"), Transaction(other).tags.toSet())
    }
}
