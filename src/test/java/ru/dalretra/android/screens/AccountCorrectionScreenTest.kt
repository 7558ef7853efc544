package ru.dalretra.android.screens

import android.content.Intent
import app.screens.AccountCorrectionFragment
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.activities.AccountCorrectionActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.EditText

/** The balance correction as the timeline's actualization row opens it saves a new balance (an emptied one as zero) or start balance. */
@RunWith(RobolectricTestRunner::class)
class AccountCorrectionScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun aNewBalanceIsSavedWithACorrectionOfTheDifference() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountCorrectionActivity::class.java)
        val activity = open(intent)
        SignedIn.idle()
        activity.findViewById<EditText>(R.id.account_balance).setText("130")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, BigDecimal(130).compareTo(Account("cash").balance))
        val corrections = ObjectTable.fetchList(Transaction::class.java, "incomeAccount = ?", arrayOf("cash"))
        assertEquals(0, BigDecimal(30).compareTo((corrections.single() as Transaction).income))
    }

    @Test
    fun aStartBalanceCorrectionShiftsTheStartBalanceWithoutAnOperation() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountCorrectionActivity::class.java)
            .putExtra("START_BALANCE_CORRECTION", true)
        val activity = open(intent)
        SignedIn.idle()
        activity.findViewById<EditText>(R.id.account_balance).setText("130")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, BigDecimal(30).compareTo(Account("cash").startBalance))
        assertEquals(0, ObjectTable.fetchList(Transaction::class.java, null, null).size)
    }

    @Test
    fun anEmptiedBalanceCountsAsZero() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountCorrectionActivity::class.java)
        val activity = open(intent)
        SignedIn.idle()
        val balance = activity.findViewById<EditText>(R.id.account_balance)
        balance.requestFocus()
        balance.setText("")
        balance.clearFocus() // the field left empty
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, BigDecimal.ZERO.compareTo(Account("cash").balance))
    }

    @Test
    fun theCurrentBalanceTypedWithItsCentsCountsAsNoChange() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), AccountCorrectionActivity::class.java))
        SignedIn.idle()
        // 130 typed, then the current 100 again, written with its cents.
        val balance = activity.findViewById<EditText>(R.id.account_balance)
        balance.setText("130")
        balance.setText("100.00")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        // The caller (the timeline) hears of no change, so it shows no "balance corrected" message.
        assertEquals(AccountCorrectionFragment.STATUS_NONE, shadowOf(activity).resultIntent.getIntExtra("STATUS", -1))
        assertEquals(0, ObjectTable.fetchList(Transaction::class.java, null, null).size)
    }

    /** Opened over the main host, as the timeline opens it (the screen builds its dialog on the current activity). */
    private fun open(intent: Intent): AccountCorrectionActivity {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        return Robolectric.buildActivity(AccountCorrectionActivity::class.java, intent).setup().get()
    }
}
