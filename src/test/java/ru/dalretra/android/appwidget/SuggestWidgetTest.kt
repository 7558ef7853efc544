package ru.dalretra.android.appwidget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account

/** The account widget: its update worker draws the first account with its balance. */
@RunWith(RobolectricTestRunner::class)
class SuggestWidgetTest {
    @Test
    fun anUpdateShowsTheAccountBalance() {
        val lid = SignedIn.user()
        Account().apply { id = "card"; title = "Card"; type = "ccard"; user = lid; instrument = SignedIn.ROUBLE; balance = BigDecimal("1250") }.saveImmediately()
        SessionCache.initialize()
        SuggestWidget.cachedAccountIds = null

        val widgets = shadowOf(AppWidgetManager.getInstance(SignedIn.app))
        val id = widgets.createWidget(SuggestWidget::class.java, R.layout.suggest_widget)
        val worker = TestListenableWorkerBuilder.from(SignedIn.app, SuggestWidget.UpdateWorker::class.java)
            .setInputData(Data.Builder().putIntArray("accountWidget.widgetId", intArrayOf(id)).build()).build()
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get())

        val view = widgets.getViewFor(id)
        assertEquals("Card", view.findViewById<TextView>(R.id.text_label).text.toString())
        val sum = view.findViewById<TextView>(R.id.sum_label).text.toString()
        assertEquals("1250", sum.filter(Char::isDigit))
        assertTrue(sum, sum.endsWith("₽"))
    }
}
