package ru.dalretra.android.presentation.view.timeline

import amount.Amount
import android.widget.FrameLayout
import android.widget.TextView
import app.budget.Instrument2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.timeline.TimelineRowVO
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineAccount
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/** An expense on the timeline: its row is drawn by the transaction holder with its account and signed sum. */
@RunWith(RobolectricTestRunner::class)
class TimelineAdapterTest {
    @Test
    fun anExpenseShowsWithItsAccountAndSum() {
        val today = PlatformDate()
        val expense = OperationMoneyObjects(
            "6f9619ff-8b86-d011-b42d-00c04fc964ff", today, 1L, null,
            TimelineAccount("card", "Card", Instrument2.Data("RUB", "RUB", "₽"), false),
            Amount(Decimal(-100), Instrument2.Data("RUB", "RUB", "₽")), null, null, null
        )
        val opened = mutableListOf<String>()
        val adapter = TimelineAdapter(object : NotificationActionListener {
            override fun onTitleClick(id: String) { opened += id }
            override fun onSubtitleClick(id: String) = Unit
            override fun onAmountClick(id: String) = Unit
            override fun onDateClick(id: String) = Unit
        })
        adapter.setData(listOf(TimelineSectionVO(TimelineSectionValue(today, TimelineSectionValue.SectionType.DATE), listOf(TimelineRowVO(expense.createRow(today), expense)))))

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)

        assertEquals("Card", holder.itemView.findViewById<TextView>(R.id.account_label).text.toString())
        assertTrue(holder.itemView.findViewById<TextView>(R.id.sum_label).text.contains("100"))
        holder.itemView.performClick()
        assertEquals(listOf(expense.id), opened)
    }
}
