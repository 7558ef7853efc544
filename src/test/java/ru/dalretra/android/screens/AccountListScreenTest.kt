package ru.dalretra.android.screens

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.ROUBLE
import ru.dalretra.android.SignedIn.waitFor
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.accountdetails.AccountActivity
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.balance.BalanceActivity
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO.BalanceMode

/** The accounts tab, as the app's accounts shortcut opens the main screen on it, lists the account with its balance. */
@RunWith(RobolectricTestRunner::class)
class AccountListScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun listsTheAccountWithItsBalance() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("ru.dalretra.android.actionType", "ru.dalretra.android.accounts")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        SignedIn.idle(40)

        val texts = activity.window.decorView.shownTexts()
        assertTrue(texts.toString(), "Cash" in texts)
        assertTrue(texts.toString(), texts.any { it.replace(Regex("\\D"), "") == "100" })
        // The tab's toolbar shows the balance: its label, empty and so of no height when first laid out, is measured again.
        val balance = activity.supportFragmentManager.fragments.first { it is AccountListFragment }.requireView().findViewById<TextView>(R.id.balance_label)
        assertTrue(balance.text.toString(), balance.text.isNotEmpty() && balance.height > 0)
    }

    /** The switch row under the accounts offers the off-balance accounts, then the archived ones: each tap lists them. */
    @Test
    fun theSwitchListsAnArchivedAccountAfterItsTaps() {
        SignedIn.account("box", "Piggy bank", BigDecimal(50)).apply { inBalance = false }.saveImmediately()
        SignedIn.account("old", "Old card", BigDecimal(7)).apply { archive = true }.saveImmediately()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("ru.dalretra.android.actionType", "ru.dalretra.android.accounts")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val switch = { activity.findViewById<TextView>(R.id.btnSwitch) }
        val shown = { activity.window.decorView.shownTexts() }
        waitFor { switch()?.text == activity.getString(R.string.accountList_filter_offBalance) }

        switch().performClick()
        waitFor { "Piggy bank" in shown() && switch().text == activity.getString(R.string.accountList_filter_archived) }
        switch().performClick()

        assertTrue(shown().toString(), waitFor { "Old card" in shown() })
    }

    /** Debts, opened, list the payee the user borrowed from; the payee's row opens the debt's screen with its balance. */
    @Test
    fun aDebtsPayeeRowOpensItsDetails() {
        SignedIn.account("debt", "Debts", BigDecimal.ZERO, "debt").apply { inBalance = false }.saveImmediately()
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"00000000-0000-0000-0000-000000000001","user":1,"date":"${LocalDate.now()}",
            "income":1420,"incomeAccount":"cash","incomeInstrument":$ROUBLE,"outcome":1420,"outcomeAccount":"debt","outcomeInstrument":$ROUBLE,"payee":"Uncle Fyodor"}"""))
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("ru.dalretra.android.actionType", "ru.dalretra.android.accounts")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listAccounts)
        fun row(text: String) = list.children.firstOrNull { text in it.shownTexts() }
        waitFor { row("Debts") != null }
        row("Debts")!!.performClick()
        waitFor { row("Uncle Fyodor") != null }
        row("Uncle Fyodor")!!.performClick()

        val details = Robolectric.buildActivity(AccountActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val balance = { details.findViewById<TextView>(R.id.tvBalance).text.toString() }
        assertTrue(balance(), waitFor { balance() == "₽1,420" })
        assertEquals("Uncle Fyodor", details.findViewById<TextView>(R.id.tvAccountName).text.toString())
    }

    /** Balance settings, opened from the tab's toolbar: a finger on the "have" row, where it is drawn, makes it the toolbar's mode. */
    @Test
    fun aTapOnTheHaveRowOfBalanceSettingsStoresThatMode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("ru.dalretra.android.actionType", "ru.dalretra.android.accounts")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        SignedIn.idle()
        activity.supportFragmentManager.fragments.first { it is AccountListFragment }.requireView().findViewById<View>(R.id.toolbar_content).performClick()
        val settings = Robolectric.buildActivity(BalanceActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val label = { settings.findViewById<TextView>(R.id.tvHaveLabel) }
        waitFor { label()?.isShown == true && label().height > 0 }
        val at = IntArray(2).also { label().getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            settings.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + label().width / 2f, at[1] + label().height / 2f, 0))

        assertTrue(waitFor { DalreTra.getPreferences().getInt("toolbarHaveModeKey", 0) == BalanceMode.HAVE.ordinal })
    }
}
