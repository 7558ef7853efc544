package ru.dalretra.android.screens

import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn.waitFor
import ru.dalretra.android.presentation.view.linktransaction.LinkTransactionActivity
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Transaction

/** A planned payment is linked to the operation that already paid it. */
@RunWith(RobolectricTestRunner::class)
class LinkTransactionScreenTest {
    @Before
    fun signIn() = SignedIn.setUp()

    private fun <T : MoneyObject> T.gymFee(id: String) = apply {
        this.id = id; user = 1L; payee = "Gym"; income = BigDecimal.ZERO; outcome = BigDecimal(25)
        incomeAccount = "cash"; outcomeAccount = "cash"
    }

    private fun openForAPlannedGymFee(operationLinkedTo: String?): LinkTransactionActivity {
        val yesterday = Date(System.currentTimeMillis() - 86_400_000L)
        Reminder().gymFee("r1").apply { date = yesterday; step = 0L; points = setOf(0L) }.saveImmediately()
        ReminderMarker().gymFee("rm1").apply { date = yesterday; reminder = "r1"; state = "planned" }.saveImmediately()
        Transaction().gymFee("t1").apply { date = yesterday; reminderMarker = operationLinkedTo }.saveImmediately()
        val intent = LinkTransactionActivity.newIntent(RuntimeEnvironment.getApplication(), "rm1")
        return Robolectric.buildActivity(LinkTransactionActivity::class.java, intent).setup().get().also { activity ->
            // The operations are looked up off the main thread.
            waitFor { listOf(R.id.tvNoOperations, R.id.btnLink).any { activity.findViewById<android.view.View>(it).isShown } }
        }
    }

    @Test
    fun anOperationLinkedToAnotherPaymentIsNotOffered() {
        val activity = openForAPlannedGymFee(operationLinkedTo = "rm0")

        assertTrue(activity.findViewById<android.view.View>(R.id.tvNoOperations).isShown)
        assertFalse(activity.findViewById<android.view.View>(R.id.btnLink).isShown)
    }

    @Test
    fun anOperationOfAnotherPayeeAndSumIsNotOfferedWhenNeitherHasACategory() {
        Transaction().gymFee("t2").apply { payee = "Cafe"; outcome = BigDecimal(300); date = Date(System.currentTimeMillis() - 86_400_000L) }.saveImmediately()
        val activity = openForAPlannedGymFee(operationLinkedTo = "rm0")

        assertTrue(activity.findViewById<android.view.View>(R.id.tvNoOperations).isShown)
    }

    @Test
    fun anOfferedExpenseWithCentsIsNotColouredAsAnIncome() {
        Transaction().gymFee("t2").apply { outcome = BigDecimal("25.50"); date = Date(System.currentTimeMillis() - 86_400_000L) }.saveImmediately()
        val activity = openForAPlannedGymFee(operationLinkedTo = "rm0")
        val offered = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listOperations)

        assertEquals(activity.getColor(R.color.text_primary), offered.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvSum).currentTextColor)
    }

    @Test
    fun linkingMarksThePlannedPaymentDoneOnTheOperation() {
        val activity = openForAPlannedGymFee(operationLinkedTo = null)
        // Each part in its own place: the planned payment on top, the operation offered under it, the button below.
        val (planned, offered, link) = listOf(R.id.listPlanned, R.id.listOperations, R.id.btnLink).map { activity.findViewById<android.view.View>(it) }
        assertTrue(planned.height > 0 && planned.bottom <= offered.top && offered.height > 0 && offered.bottom <= link.top)
        link.performClick()
        // The link is saved off the main thread.
        waitFor { Transaction("t1").reminderMarker != null }

        assertEquals("rm1", Transaction("t1").reminderMarker)
        assertEquals("processed", ReminderMarker("rm1").state)
    }
}
