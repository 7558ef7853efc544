package ru.dalretra.android.presentation.view.smartbudget

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetRowBarChart
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailActivity
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.widget.PieChart
import ru.dalretra.android.widget.PieView
import ru.dalretra.mobile.platform.Decimal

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
        // 100 spent today outside any plan: of the month's 400 free money (1300 at its start − the 1000 plan), 300 is left.
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"7f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"${LocalDate.now()}","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":100,"outcomeAccount":"card"}"""))
        val activity = open()

        // The food plan's 700 left, and the day budget's block with what the past days carried over.
        val texts = activity.shownTexts()
        assertEquals(texts.toString(), "₽700", texts[texts.indexOf("Food") + 1])
        val carried = activity.findViewById<TextView>(R.id.tvAccumulated)
        assertTrue(carried.text.toString(), carried.isShown && carried.text.contains("₽"))
        // The month ring at the top (after the day's number beside it): the free money left out of the month's.
        assertEquals("${LocalDate.now().dayOfMonth}₽300Out of ₽400", buildString { activity.findViewById<PieView>(R.id.monthPieView).apply { clearCache() }.draw(object : Canvas() { override fun drawText(text: String, x: Float, y: Float, paint: Paint) { append(text) } }) })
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
    fun aRotationWithTheMonthStartPickerOpenKeepsTheSettings() {
        val smartBudget = open()
        shadowOf(smartBudget).clickMenuItem(R.id.settings_item)
        val settings = Robolectric.buildActivity(WidgetSettingsActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup()
        settle()
        settings.get().findViewById<View>(R.id.viewPeriodStart).performClick() // the month start picker
        settle()
        settings.recreate() // a rotation: the system makes the picker anew, without its range and listener
        settle()
        assertTrue(settings.get().findViewById<View>(R.id.viewPeriodStart).isShown)
    }

    @Test
    fun aLoneSeparatorInTheLimitKeepsTheEarlierLimitOnLeavingTheSettings() {
        val smartBudget = open()
        // The widget settings as the smart budget's settings item opens them.
        fun settings() = Robolectric.buildActivity(WidgetSettingsActivity::class.java,
            shadowOf(smartBudget).apply { clickMenuItem(R.id.settings_item) }.nextStartedActivity).setup().also { settle() }
        // A limit of 500 typed and left, then the field edited down to a lone separator and left (leaving saves it).
        for (typed in listOf("500", ".")) {
            settings().apply { get().findViewById<EditText>(R.id.etLimit).setText(typed) }.pause().stop()
            settle()
        }
        // The earlier 500 is kept.
        assertEquals("500", settings().get().findViewById<EditText>(R.id.etLimit).text.toString())
    }

    @Test
    fun theIncomeDetailsShowItsSumsWithoutAMinus() {
        // An income of 500 today, and no income planned: "Planned payments" once showed the month's end balance, −₽500.
        ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"7f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"${LocalDate.now()}","created":1,"changed":1,"income":500,"incomeAccount":"card","outcome":0,"outcomeAccount":"card"}"""))
        val smartBudget = open()
        smartBudget.findViewById<View>(R.id.viewIncomes).performClick()
        val details = Robolectric.buildActivity(ReportRowDetailActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup().get()
        settle()
        val texts = details.shownTexts()
        assertTrue(texts.toString(), "Planned payments" in texts && "\u200e+₽500" in texts && texts.none { "−" in it })
    }

    @Test
    fun aCategoryRowsDetailsOpenAndListItsOperations() {
        // 36 food operations more, over the month's days up to today: more than the details' first page holds.
        // The oldest is the first: 7 on the 1st.
        val today = LocalDate.now()
        for (i in 0 until 36) {
            ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"%08d-0000-0000-0000-000000000000","user":1,"date":"${today.withDayOfMonth(1 + i % today.dayOfMonth)}","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":${if (i == 0) 7 else 10},"outcomeAccount":"card","tag":["food"]}""".format(i)))
        }
        val smartBudget = open()
        // An error in a coroutine on the main thread goes to the thread's handler (on a device it ends the app).
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        val details = try {
            smartBudget.findViewById<RecyclerView>(R.id.listExpenses).findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Food"
            Robolectric.buildActivity(ReportRowDetailActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup().get().also {
                settle()
                (it.findViewById<View>(R.id.viewTransactions).parent.parent as NestedScrollView).fullScroll(View.FOCUS_DOWN) // to the end of the list
                settle()
            }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // All 37 of the food row's operations, down to the oldest: the 7 paid by card on the 1st.
        val texts = details.shownTexts()
        assertTrue(texts.toString(), "\u200e−₽7" in texts && texts.count { it == "Card" } == 37)
        // The ring at the top: what is left of the food plan, 1000 − 657, out of the plan.
        assertEquals("₽343Out of ₽1,000", buildString { details.findViewById<PieChart>(R.id.pieChart).painter.paint(object : Canvas() { override fun drawText(text: String, x: Float, y: Float, paint: Paint) { append(text) } }) })
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aPlanTypedInARowsEditorIsSaved() {
        val smartBudget = open()
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            smartBudget.findViewById<RecyclerView>(R.id.listExpenses).findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Food"
            Robolectric.buildActivity(ReportRowDetailActivity::class.java, shadowOf(smartBudget).nextStartedActivity).setup().get().apply {
                settle()
                findViewById<PieChart>(R.id.pieChart).performClick() // the row's sum opens its editor
                settle()
                assertEquals("1,000", findViewById<EditText>(R.id.etPlan).text.toString()) // the row's plan
                // A plan of 1200 typed in place of the 1000, and saved.
                findViewById<EditText>(R.id.etPlan).setText("1200")
                settle()
                findViewById<View>(R.id.btnSave).performClick()
                settle()
            }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // The smart budget opened again: 1200 − the 300 spent is left of the food plan.
        val again = Robolectric.buildActivity(SmartBudgetActivity::class.java, smartBudget.intent).setup().get()
        settle()
        val texts = again.shownTexts()
        assertEquals(texts.toString(), "₽900", texts[texts.indexOf("Food") + 1])
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aRowsBarSpansItsRowAndShowsTheDataSetAfterADraw() {
        val smartBudget = open()
        val bar = smartBudget.findViewById<RecyclerView>(R.id.listExpenses).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<BudgetRowBarChart>(R.id.barChart) // "Food"
        // The bar spans its row (a bar 0 wide drew its residue's dots for ever).
        assertTrue(bar.width > 0)
        // Out of its window the bar is drawn in software, where it keeps its drawing as a bitmap.
        (bar.parent as ViewGroup).removeView(bar)
        // The lengths of the lines a draw of the bar puts down.
        fun lines() = buildList { bar.draw(object : Canvas() { override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { add(Math.abs(stopX - startX)) } }) }
        // 300 of the food row's 1000 spent, drawn; then the whole 1000, as the row is bound again after a refresh.
        bar.setData(BudgetRowBarChart.Data(Decimal(1000), Decimal(300), Decimal.zero, Decimal(700), 30))
        val before = lines()
        bar.setData(BudgetRowBarChart.Data(Decimal(1000), Decimal(1000), Decimal.zero, Decimal.zero, 30))
        val after = lines()
        assertTrue("$before $after", (after.maxOrNull() ?: 0f) > 3 * (before.maxOrNull() ?: 0f))
    }

    @Test
    fun aBarWithTheLargeDayIndicatorIsTallEnoughForTheDayNumberItDraws() {
        val large = Robolectric.buildAttributeSet().addAttribute(R.attr.dayIndicator, "2").build()
        val bar = BudgetRowBarChart(RuntimeEnvironment.getApplication(), large)
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        bar.layout(0, 0, 300, bar.measuredHeight)
        bar.setData(BudgetRowBarChart.Data(Decimal(1000), Decimal(300), Decimal.zero, Decimal(700), 30, 10, 11))
        val dayNumberAt = buildList { bar.draw(object : Canvas() { override fun drawText(text: String, x: Float, y: Float, paint: Paint) { add(y) } }) }
        assertTrue("$dayNumberAt ${bar.measuredHeight}", dayNumberAt.isNotEmpty() && dayNumberAt.all { it < bar.measuredHeight })
    }
}
