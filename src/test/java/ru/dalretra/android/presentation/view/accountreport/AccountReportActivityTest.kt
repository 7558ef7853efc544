package ru.dalretra.android.presentation.view.accountreport

import android.content.ContentValues
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable

/** The accounts tab's report item opens the report of what the user holds and owes. */
@RunWith(RobolectricTestRunner::class)
class AccountReportActivityTest {
    @Test
    fun theReportTotalsTheAccounts() {
        signInWithAFoodBudget()
        ObjectTable.importFromJson(Account::class.java, JSONObject("""{"id":"loan","title":"Loan","type":"loan","user":1,"instrument":${SignedIn.ROUBLE},"balance":-400,"startBalance":0,"creditLimit":0,"inBalance":true}"""))
        val report = openReport()
        val texts = report.shownTexts()
        assertEquals(listOf("1 000", "600", "400"), listOf(R.id.total_have_label, R.id.total_balance_label, R.id.total_minus_label).map { report.findViewById<android.widget.TextView>(it).text.toString() })
        assertTrue(texts.toString(), texts.any { it.contains("100") && it.contains("%") })
    }

    @Test
    fun aCurrencyRowIsTitledByItsCode() {
        signInWithAFoodBudget()
        DatabaseManager.getDatabase().insert("instrument", null, ContentValues().apply {
            put("id", 1L); put("title", "US dollar"); put("shortTitle", "USD"); put("symbol", "$"); put("rate", "70")
        })
        ObjectTable.importFromJson(Account::class.java, JSONObject("""{"id":"dollars","title":"Dollars","type":"ccard","user":1,"instrument":1,"balance":10,"startBalance":0,"creditLimit":0,"inBalance":true}"""))
        val rows = openReport().findViewById<android.view.View>(R.id.currency_list).shownTexts()

        assertTrue(rows.toString(), "USD" in rows && "RUB" in rows)
    }

    /** The accounts tab's toolbar item, as the user taps it. */
    private fun openReport(): AccountReportActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        host.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_accountList
        settle()
        val accounts = host.get().supportFragmentManager.fragments.first { it is AccountListFragment }
        val toolbar = accounts.requireView().findViewById<Toolbar>(R.id.toolbar)
        assertTrue(SignedIn.waitFor(30) { toolbar.menu.performIdentifierAction(R.id.report_item, 0); shadowOf(host.get()).peekNextStartedActivity() != null })
        return Robolectric.buildActivity(AccountReportActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup().get().also { settle() }
    }
}
