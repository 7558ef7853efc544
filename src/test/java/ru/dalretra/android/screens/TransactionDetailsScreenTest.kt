package ru.dalretra.android.screens

import android.widget.TextView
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
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.tableobjects.Transaction

/** Job 9: the details sheet as the timeline opens it for a tapped operation. */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailsScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun showsThePayeeAndTheNegativeSumOfAnExpense() {
        Transaction().apply {
            id = "t1"; user = 1L; date = Date(); payee = "Coffee shop"
            income = BigDecimal.ZERO; outcome = BigDecimal(25); incomeAccount = "cash"; outcomeAccount = "cash"
        }.saveImmediately()
        val intent = TransactionActivity.createIntent(RuntimeEnvironment.getApplication(), "t1")
        val activity = Robolectric.buildActivity(TransactionActivity::class.java, intent).setup().get()
        SignedIn.idle()

        assertEquals("Coffee shop", activity.findViewById<TextView>(R.id.tvPayee).text.toString())
        assertTrue(Regex("[−-]\\D*25").containsMatchIn(activity.findViewById<TextView>(R.id.tvSum).text))
    }
}
