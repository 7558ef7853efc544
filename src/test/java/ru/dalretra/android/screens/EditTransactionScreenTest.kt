package ru.dalretra.android.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import activity.host.ToolbarActivity
import app.session.SessionStorage
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.EditTagActivity
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.controlaouth.signInOnServer
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.EditText
import ru.dalretra.android.widget.Spinner
import ru.dalretra.android.widget.TextView

/** The editor as the timeline's "+" opens it saves an expense, and none without a sum. */
@RunWith(RobolectricTestRunner::class)
class EditTransactionScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    private fun openEditor(direction: MoneyObject.Direction = MoneyObject.Direction.outcome): EditTransactionActivity {
        val event = EditTransactionFragment.EditEvent().apply { this.direction = direction; accountId = "cash" }
        val intent = EditActivity.createIntentForEvent(RuntimeEnvironment.getApplication(), event)
        return Robolectric.buildActivity(EditTransactionActivity::class.java, intent).setup().get().also { SignedIn.idle() }
    }

    @Test
    fun savingAnExpenseWritesItAndLowersTheBalance() {
        val activity = openEditor()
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
        val activity = openEditor()
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertEquals(0, ObjectTable.fetchList(Transaction::class.java, null, null).size)
        assertFalse(activity.isFinishing)
        assertEquals(0, BigDecimal(100).compareTo(Account("cash").balance))
    }

    @Test
    fun aSumTypedAsAnExpressionIsSavedWorkedOut() {
        val activity = openEditor()
        (activity.findViewById<View>(R.id.content_frame).shownViews(R.id.sum).single() as EditText).setText("250+49.90")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        val saved = ObjectTable.fetchList(Transaction::class.java, "state IS NULL", null).single() as Transaction
        assertEquals(0, BigDecimal("299.90").compareTo(saved.outcome))
    }

    @Test
    fun aTransferIsSavedWithBothSides() {
        SignedIn.account("card", "Card", BigDecimal.ZERO)
        SessionCache.initialize()
        val activity = openEditor(MoneyObject.Direction.transfer)
        val form = activity.findViewById<View>(R.id.content_frame)
        (form.shownViews(R.id.income_account).single() as Spinner<*>).apply { setSelection((0 until adapter.count).first { (adapter.getItem(it) as Account).id == "card" }) }
        (form.shownViews(R.id.outcome).single() as EditText).setText("1500")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        val saved = ObjectTable.fetchList(Transaction::class.java, "state IS NULL", null).single() as Transaction
        assertEquals(listOf("card", "cash"), listOf(saved.incomeAccount, saved.outcomeAccount))
        assertEquals(listOf(0, 0), listOf(BigDecimal(1500).compareTo(saved.income), BigDecimal(1500).compareTo(saved.outcome)))
    }

    /**
     * A transfer from a family member's card, which an expense can't take, switched to an expense falls back to the
     * list's first account (the cash it was opened with), as a transfer without an account does, not to the last one.
     */
    @Test
    fun aTransferFromAFamilyCardSwitchedToAnExpenseDoesNotTakeTheLastAccount() {
        SignedIn.account("zcard", "Zeta card", BigDecimal.ZERO)
        SignedIn.account("family", "Family card", BigDecimal.ZERO).apply { role = 2L }.saveImmediately()
        SessionCache.initialize()
        val activity = openEditor(MoneyObject.Direction.transfer)
        val form = activity.findViewById<View>(R.id.content_frame)
        (form.shownViews(R.id.outcome_account).single() as Spinner<*>).apply { setSelection((0 until adapter.count).first { (adapter.getItem(it) as Account).id == "family" }) }
        activity.titleLabel.performClick()
        SignedIn.idle()
        activity.findViewById<ViewGroup>(R.id.type_picker).getChildAt(0).performClick()
        SignedIn.idle()

        assertEquals(activity.getString(R.string.outcome), activity.titleLabel.text.toString())
        val account = form.shownViews(R.id.account_line).single().findViewById<Spinner<*>>(R.id.text_label).selectedItem as Account
        assertEquals("cash", account.id)
    }

    /** For a user registered on the stand-in server and synced, the editor's delete marks the expense deleted and closes. */
    @Test
    fun theEditorDeletesAnExpenseOfAUserRegisteredOnTheServer() {
        signInOnServer()
        val cash = ObjectTable.fetchFirst(Account::class.java, "type = ?", arrayOf("cash")) as Account
        val expense = Transaction().apply {
            outcome = BigDecimal(25); income = BigDecimal.ZERO; outcomeAccount = cash.id; incomeAccount = cash.id; date = java.util.Date()
        }.also { it.saveImmediately() }
        val intent = EditActivity.createIntentForTable(RuntimeEnvironment.getApplication(), expense, Transaction::class.java)
        val activity = Robolectric.buildActivity(EditTransactionActivity::class.java, intent).setup().get().also { SignedIn.idle() }
        shadowOf(activity).clickMenuItem(R.id.delete_item)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(ru.dalretra.android.SignedIn.waitFor { activity.isFinishing })
        assertEquals("deleted", Transaction(expense.id).state)
    }

    /** The shown form listens to the keyboard, once; the stopped screen's form does not, until it starts again. */
    @Test
    fun theFormListensToTheKeyboardWhileTheEditorIsShown() {
        val event = EditTransactionFragment.EditEvent().apply { direction = MoneyObject.Direction.outcome; accountId = "cash" }
        val intent = EditActivity.createIntentForEvent(RuntimeEnvironment.getApplication(), event)
        val editor = Robolectric.buildActivity(EditTransactionActivity::class.java, intent).setup().also { SignedIn.idle() }
        val field = ToolbarActivity::class.java.getDeclaredField("keyboardListeners").apply { isAccessible = true }
        fun listeners() = (field.get(editor.get()) as List<*>?)?.size ?: 0

        assertEquals(1, listeners())
        editor.pause().stop()
        assertEquals(0, listeners())
        editor.restart().resume()
        assertEquals(1, listeners())
    }

    @Test
    fun aFingerOnIncomeInTheTypePickerSwitchesTheEditorToIncome() {
        val activity = openEditor()
        activity.titleLabel.performClick()
        SignedIn.idle()
        val income = activity.findViewById<ViewGroup>(R.id.type_picker).getChildAt(1)
        val at = IntArray(2).also { income.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + income.width / 2f, at[1] + income.height / 2f, 0))
        SignedIn.idle()

        assertEquals(activity.getString(R.string.income), activity.titleLabel.text.toString())
    }

    @Test
    fun theCategoryLineOpensTheCategoryEditorAndSetsTheNewCategory() {
        SessionStorage.setLastServerTimestamp(1) // synced once: saves are announced to the session's caches
        val activity = openEditor()
        val form = activity.findViewById<View>(R.id.content_frame)
        form.shownViews(R.id.tags_label).single().performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(EditTagActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(EditTagActivity::class.java, intent).setup().get().also { SignedIn.idle() }
        (editor.findViewById<View>(R.id.content_frame).shownViews(R.id.text_label).single() as EditText).setText("Food")
        shadowOf(editor).clickMenuItem(R.id.save_item)
        assertTrue(ru.dalretra.android.SignedIn.waitFor { editor.isFinishing })

        assertEquals("Food", (form.shownViews(R.id.tags_label).single() as TextView).text.toString())
        (form.shownViews(R.id.sum).single() as EditText).setText("25")
        shadowOf(activity).clickMenuItem(R.id.save_item)
        SignedIn.idle()
        val saved = ObjectTable.fetchList(Transaction::class.java, "state IS NULL", null).single() as Transaction
        assertEquals("Food", SessionCache.getTagById(saved.tags.single() as String).title)
    }
}

fun View.shownViews(id: Int): List<View> =
    if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).shownViews(id) } +
        listOfNotNull(takeIf { it.id == id && it.isShown })
    else listOfNotNull(takeIf { it.id == id && it.isShown })
