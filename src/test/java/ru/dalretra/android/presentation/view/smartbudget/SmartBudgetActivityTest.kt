package ru.dalretra.android.presentation.view.smartbudget

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailActivity

/** The smart budget as its home-screen widget opens it, past the description shown the first time. */
@RunWith(RobolectricTestRunner::class)
class SmartBudgetActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    /** The smart budget as the widget opens it, past its description. */
    private fun open(): SmartBudgetActivity {
        val intent = SmartBudgetActivity.createIntent(RuntimeEnvironment.getApplication(), SmartBudgetActivity.Action.DETAIL_WIDGET)
        val smartBudget = Robolectric.buildActivity(SmartBudgetActivity::class.java, intent).setup().get()
        settle()
        smartBudget.findViewById<View>(R.id.btnOk).performClick()
        settle()
        return smartBudget
    }

    @Test
    fun theSmartBudgetShowsTheDayBudget() {
        val activity = open()

        // The food plan's 700 left, and the day budget's block with what the past days carried over.
        val texts = activity.shownTexts()
        assertEquals(texts.toString(), "₽700", texts[texts.indexOf("Food") + 1])
        val carried = activity.findViewById<TextView>(R.id.tvAccumulated)
        assertTrue(carried.text.toString(), carried.isShown && carried.text.contains("₽"))
    }

    @Test
    fun aTapOnTheSettingsMethodRowOpensTheMethodChoice() {
        val smartBudget = open()
        shadowOf(smartBudget).clickMenuItem(R.id.settings_item)
        val settings = Robolectric.buildActivity(WidgetSettingsActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup().get()
        settle()

        // A finger down and up at the middle of the method row as it is drawn.
        val row = settings.findViewById<View>(R.id.viewMethod)
        val at = IntArray(2).also(row::getLocationInWindow)
        val (x, y) = at[0] + row.width / 2f to at[1] + row.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            settings.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        settle()
        val dialog = ShadowDialog.getLatestDialog() as ChoiceBottomDialog
        assertTrue(dialog.isShowing)
        assertTrue("Calculation method" in dialog.window!!.decorView.shownTexts())
    }

    @Test
    fun aCategoryRowsDetailsOpenAndListItsOperations() {
        val smartBudget = open()
        // An error in a coroutine on the main thread goes to the thread's handler (on a device it ends the app).
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        val details = try {
            smartBudget.findViewById<RecyclerView>(R.id.listExpenses).findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Food"
            Robolectric.buildActivity(ReportRowDetailActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup().get().also { settle() }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // The food row's header, then its one operation: the 300 paid by card.
        val texts = details.shownTexts()
        assertEquals(texts.toString(), listOf("Food", "Card", "\u200e−₽300"), texts.subList(texts.size - 3, texts.size))
        assertEquals(emptyList<Throwable>(), uncaught)
    }
}
