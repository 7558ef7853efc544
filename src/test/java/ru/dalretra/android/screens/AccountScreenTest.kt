package ru.dalretra.android.screens

import android.widget.TextView
import app.session.SessionStorage
import java.math.BigDecimal
import java.time.LocalDate
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.ROUBLE
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.fragments.AccountEditFragment
import ru.dalretra.android.presentation.view.accountdetails.AccountActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.EditText
import ru.dalretra.android.widget.FloatingActionsMenu

/** An account's details screen as the accounts list opens it, with its add menu, and the account editor, which saves a card only with a title. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun detailsShowTheAccountAndItsBalance() {
        val activity = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(app, "cash")).setup().get()
        fun texts() = activity.window.decorView.shownTexts()
        val shown = ru.dalretra.android.SignedIn.waitFor { "Cash" in texts() && texts().any { it.replace(Regex("\\D"), "") == "100" } }

        assertTrue(texts().toString(), shown)
    }

    @Test
    fun thePlusOpensItsActionsAndASecondTapTheEditor() {
        val activity = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(app, "cash")).setup().get()
        ru.dalretra.android.SignedIn.waitFor { "Cash" in activity.window.decorView.shownTexts() }
        val menu = activity.findViewById<FloatingActionsMenu>(R.id.btnPlus)
        val plus = menu.findViewById<android.view.View>(net.i2p.android.ext.floatingactionbutton.R.id.fab_expand_menu_button)

        plus.performClick()
        assertTrue(menu.isExpanded)
        plus.performClick()
        assertEquals(EditTransactionActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun thePlusBooksTheOperationOnTheAccountItsScreenShows() {
        // The card is the more used account: three earlier expenses of about the same sum at another payee.
        SignedIn.account("card", "Card", BigDecimal(5000), "ccard")
        SessionCache.initialize()
        for ((n, account, payee) in listOf(Triple(1, "card", "Shop"), Triple(2, "card", "Shop"), Triple(3, "card", "Shop"), Triple(4, "cash", "Bakery")))
            ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"00000000-0000-0000-0000-00000000000$n","user":1,"date":"${LocalDate.now().minusDays(n.toLong())}",
                "income":0,"incomeAccount":"$account","incomeInstrument":$ROUBLE,"outcome":23,"outcomeAccount":"$account","outcomeInstrument":$ROUBLE,"payee":"$payee"}"""))
        val activity = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(app, "cash")).setup().get()
        ru.dalretra.android.SignedIn.waitFor { "Cash" in activity.window.decorView.shownTexts() }
        val plus = activity.findViewById<FloatingActionsMenu>(R.id.btnPlus).findViewById<android.view.View>(net.i2p.android.ext.floatingactionbutton.R.id.fab_expand_menu_button)
        plus.performClick()
        plus.performClick()
        val editor = Robolectric.buildActivity(EditTransactionActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().also { SignedIn.idle() }
        val form = editor.findViewById<android.view.View>(R.id.content_frame)
        (form.shownViews(R.id.sum).single() as EditText).setText("23.50")
        // The suggestion, from the cash account's own history, fills its payee.
        val payee = form.findViewById<android.view.View>(R.id.payee_line).findViewById<android.widget.EditText>(R.id.text_label)
        assertTrue(payee.text.toString(), ru.dalretra.android.SignedIn.waitFor { payee.text.toString() == "Bakery" })
        shadowOf(editor).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        val saved = ObjectTable.fetchList(Transaction::class.java, "state IS NULL", null).map { it as Transaction }.single { BigDecimal("23.50").compareTo(it.outcome) == 0 }
        assertEquals("cash", saved.outcomeAccount)
    }

    @Test @Config(qualifiers = "h2000dp")
    fun theNewestRowShowsTheBalanceAndTheOlderOneTheBalanceBeforeIt() {
        for ((sum, daysAgo) in listOf(30 to 1, 20 to 0)) Transaction().apply {
            outcome = BigDecimal(sum); income = BigDecimal.ZERO; outcomeAccount = "cash"; incomeAccount = "cash"
            date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
        }.saveImmediately()
        val activity = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(app, "cash")).setup().get()
        fun texts() = activity.window.decorView.shownTexts()
        fun balanceBeside(operation: String) = texts().let { t -> t.getOrNull(t.indexOfFirst { it.endsWith(operation) } - 1) }
        ru.dalretra.android.SignedIn.waitFor { balanceBeside("−₽30") != null }

        // Newest first: 100 beside the 20 spent today, 120 beside the 30 spent yesterday.
        assertEquals(texts().toString(), listOf("₽100", "₽120"), listOf("−₽20", "−₽30").map(::balanceBeside))
    }

    @Test
    fun anAccountSavedFromItsDetailsWithTheBalanceUntouchedKeepsItAndItsHeaderShowsIt() {
        SessionStorage.setLastServerTimestamp(1L) // synced once: the save is announced to the open details
        SignedIn.account("card", "Card", BigDecimal(18400), "ccard")
        SessionCache.initialize()
        val details = Robolectric.buildActivity(AccountActivity::class.java, AccountActivity.createIntent(app, "card")).setup().get()
        ru.dalretra.android.SignedIn.waitFor { "Card" in details.window.decorView.shownTexts() }
        shadowOf(details).clickMenuItem(R.id.settings_item)
        val editor = Robolectric.buildActivity(EditActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        SignedIn.idle()
        editor.findViewById<EditText>(R.id.text_label).setText("Salary card")
        shadowOf(editor).clickMenuItem(R.id.save_item)

        // The editor closes once the save is done.
        assertTrue(ru.dalretra.android.SignedIn.waitFor { editor.isFinishing })
        assertEquals("Salary card", Account("card").title)
        assertEquals(0, BigDecimal(18400).compareTo(Account("card").balance))
        assertTrue(ru.dalretra.android.SignedIn.waitFor { details.findViewById<TextView>(R.id.tvAccountName).text.toString() == "Salary card" })
        assertEquals("₽18,400", details.findViewById<TextView>(R.id.tvBalance).text.toString())
    }

    @Test
    fun aNewCardIsSavedWithItsBalance() {
        val editor = openCardEditor()
        editor.findViewById<EditText>(R.id.text_label).setText("Card")
        editor.findViewById<EditText>(R.id.balance).setText("123456.78")
        shadowOf(editor).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        val card = ObjectTable.fetchList(Account::class.java, "title = ?", arrayOf("Card")).single() as Account
        assertEquals("ccard", card.type)
        // Read back to the kopeck, past six significant digits.
        assertEquals(BigDecimal("123456.78"), card.balance)
    }

    @Test
    fun aCardWithoutATitleIsNotSaved() {
        val editor = openCardEditor()
        editor.findViewById<EditText>(R.id.balance).setText("500")
        shadowOf(editor).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, ObjectTable.fetchList(Account::class.java, "type = ?", arrayOf("ccard")).size)
        assertFalse(editor.isFinishing)
    }

    /** The accounts list's "add" on the accounts group. */
    private fun openCardEditor(): EditActivity {
        val args = AccountEditFragment.AccountFragmentArgs().apply { typeOverride = "ccard" }
        return Robolectric.buildActivity(EditActivity::class.java, EditActivity.createIntentForEvent(app, args)).setup().get().also { SignedIn.idle() }
    }
}
