package ru.dalretra.android.screens

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.tableobjects.Transaction

/** The search the timeline's toolbar opens finds an operation by its payee and closes on back. */
@RunWith(RobolectricTestRunner::class)
class TransactionSearchScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun findsAnOperationByItsPayee() {
        listOf("Coffee shop" to 25, "Bakery" to 7).forEachIndexed { i, (payee, sum) ->
            Transaction().apply {
                id = java.util.UUID.randomUUID().toString(); user = 1L; date = Date(); this.payee = payee
                income = BigDecimal.ZERO; outcome = BigDecimal(sum); incomeAccount = "cash"; outcomeAccount = "cash"
            }.saveImmediately()
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("mainActivity.menuSelectedIndex", TimelineFragment::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        SignedIn.idle(40)
        activity.findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.search_item).actionView!!.performClick()
        SignedIn.idle()
        activity.findViewById<EditText>(R.id.etSearch).apply { setText("coffee") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        SignedIn.idle(40)

        // The results list is laid out here: the search page's reveal animation still runs.
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listTransactions)
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val results = list.allTexts()
        assertTrue("${list.adapter?.itemCount} $results", results.any { "Coffee shop" in it })
        assertTrue(results.toString(), results.none { "Bakery" in it })
        // A tap on the found operation opens it.
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> row.allTexts().any { "Coffee shop" in it } }.performClick()
        assertEquals(TransactionActivity::class.java.name, org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.component?.className)
        // An emptied search field: the results give way to the hint.
        activity.findViewById<EditText>(R.id.etSearch).apply { setText("") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        SignedIn.idle()
        assertEquals(android.view.View.GONE, list.visibility)
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.tvHint).visibility)
        // Back closes the search (a selection bar shown from the start took the back press).
        activity.onBackPressed()
        assertTrue(ru.dalretra.android.SignedIn.waitFor { activity.supportFragmentManager.findFragmentById(R.id.viewContainer) == null })
    }

    @Test
    fun aSecondSearchLoadsItsNextPageWhenScrolledToItsEndLikeTheFirst() {
        // Forty operations of each payee on forty past days: more than a first page holds.
        for (i in 1..40) for (payee in listOf("Coffee", "Tea")) Transaction().apply {
            id = java.util.UUID.randomUUID().toString(); user = 1L; date = Date(System.currentTimeMillis() - i * 86_400_000L)
            this.payee = "$payee $i"; income = BigDecimal.ZERO; outcome = BigDecimal(i); incomeAccount = "cash"; outcomeAccount = "cash"
        }.saveImmediately()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("mainActivity.menuSelectedIndex", TimelineFragment::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        SignedIn.idle(40)
        activity.findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.search_item).actionView!!.performClick()
        SignedIn.idle()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listTransactions)
        val scrollToEnd = {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.layout(0, 0, 1080, 1920)
            SignedIn.idle(40)
        }
        val search = { text: String ->
            activity.findViewById<EditText>(R.id.etSearch).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            SignedIn.idle(40)
        }
        // The first search is scrolled to the end of its first page once, which loads its next page.
        search("coffee")
        scrollToEnd()
        // The second search, scrolled to the end of its first page, loads its next page too.
        search("tea")
        scrollToEnd()
        scrollToEnd()
        val results = list.allTexts()
        assertTrue(results.toString(), results.any { it == "Tea 40" })
    }
}
