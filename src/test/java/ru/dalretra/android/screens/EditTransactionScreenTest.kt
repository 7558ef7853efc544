package ru.dalretra.android.screens

import android.view.View
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.EditText

/** The editor as the timeline's "+" opens it saves an expense, and none without a sum. */
@RunWith(RobolectricTestRunner::class)
class EditTransactionScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    private fun openExpenseEditor(): EditTransactionActivity {
        val event = EditTransactionFragment.EditEvent().apply { direction = MoneyObject.Direction.outcome; accountId = "cash" }
        val intent = EditActivity.createIntentForEvent(RuntimeEnvironment.getApplication(), event)
        return Robolectric.buildActivity(EditTransactionActivity::class.java, intent).setup().get().also { SignedIn.idle() }
    }

    @Test
    fun savingAnExpenseWritesItAndLowersTheBalance() {
        val activity = openExpenseEditor()
        val sum = activity.findViewById<View>(R.id.content_frame).shownViews(R.id.sum).single() as EditText
        sum.setText("25")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        val saved = ObjectTable.fetchList(Transaction::class.java, "state IS NULL", null)
        assertEquals(1, saved.size)
        assertEquals(0, BigDecimal(25).compareTo((saved[0] as Transaction).outcome))
        assertEquals(0, BigDecimal(75).compareTo(Account("cash").balance))
    }

    @Test
    fun anExpenseWithoutASumIsNotSaved() {
        val activity = openExpenseEditor()
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, ObjectTable.fetchList(Transaction::class.java, null, null).size)
        assertFalse(activity.isFinishing)
        assertEquals(0, BigDecimal(100).compareTo(Account("cash").balance))
    }
}

fun View.shownViews(id: Int): List<View> =
    if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).shownViews(id) } +
        listOfNotNull(takeIf { it.id == id && it.isShown })
    else listOfNotNull(takeIf { it.id == id && it.isShown })
