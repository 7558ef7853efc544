/*
 * Shows a timeline summary row with income and outcome totals and a period label, and can let the
 * user open a report by tapping either block. create inflates the summary layout and wraps it in a
 * holder. bind takes a row that must be a SummaryHeaderHolder, keeps it and fills the three
 * labels. setListener then wires or clears the tap targets. It wires taps only once a row is
 * bound, so bind must run first; otherwise a non-null listener leaves the views as they were.
 */
package timeline.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import amount.Amount
import periods.PeriodFormatter
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineItemListener
import ru.dalretra.android.presentation.view.timeline.TimelineListenerSource
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import summary.SummaryHeaderHolder

class TimelineSummaryViewHolder(itemView: View) : TimelineViewHolder(itemView), TimelineListenerSource {

    companion object {
        fun create(parent: ViewGroup): TimelineSummaryViewHolder =
                TimelineSummaryViewHolder(
                        inflateHeader(
                                parent
                        ))

        /**
         * Inflates without attaching, so the parent's layout params apply while the list adds the
         * view itself.
         */
        private fun inflateHeader(parent: ViewGroup): View =
                LayoutInflater.from(parent.context).inflate(R.layout.timeline_summary_header, parent, false)
    }

    private val incomeValue: TextView = itemView.findViewById(R.id.tvIncomeValue) as TextView
    private val outcomeValue: TextView = itemView.findViewById(R.id.tvOutcomeValue) as TextView
    private val periodLabel: TextView = itemView.findViewById(R.id.tvPeriod) as TextView
    private val incomeBlock: View = itemView.findViewById(R.id.viewIncome)
    private val outcomeBlock: View = itemView.findViewById(R.id.viewOutcome)
    private val incomeReportButton: View = itemView.findViewById(R.id.ivOpenIncomeReport)
    private val outcomeReportButton: View = itemView.findViewById(R.id.ivOpenOutcomeReport)

    /**
     * Kept so that tap handlers can read the most recently bound row.
     */
    private var item: SummaryHeaderHolder? = null

    private fun formatPeriod(info: SummaryHeaderHolder.SummaryHeaderInfo): CharSequence {
        return PeriodFormatter().format(info)
    }

    override fun bind(item: TimelineRowBuilder) {
        // Any other row type throws a ClassCastException here.
        this.item = item as SummaryHeaderHolder
        incomeValue.text = this.item!!.income.format(locale = ZenUtils.getPlatformLocale())
        outcomeValue.text = this.item!!.outcome.format(locale = ZenUtils.getPlatformLocale())
        periodLabel.text = formatPeriod(this.item!!.period)
    }

    override fun setListener(listener: TimelineItemListener?) {
        // A null listener hides both report icons and turns off taps on both blocks.
        if (listener == null) {
            incomeReportButton.visibility = View.GONE
            outcomeReportButton.visibility = View.GONE
            incomeBlock.setOnClickListener(null)
            incomeBlock.isClickable = false
            outcomeBlock.setOnClickListener(null)
            outcomeBlock.isClickable = false
        } else if (item != null) {
            incomeReportButton.visibility = View.VISIBLE
            outcomeReportButton.visibility = View.VISIBLE
            incomeBlock.isClickable = true
            // The handler reads item when the tap happens, so a later bind changes what it reports
            // without rewiring it.
            incomeBlock.setOnClickListener { listener.onItemClick(item!!.predicate, item!!.period) }
            outcomeBlock.isClickable = false
            outcomeBlock.setOnClickListener { listener.onItemClick(item!!.predicate, item!!.period) }
        }
    }
}
