package ru.dalretra.android.screens

import android.content.Intent
import android.widget.TextView
import java.math.BigDecimal
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.waitFor
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.accounts.AccountListFragment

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
}
