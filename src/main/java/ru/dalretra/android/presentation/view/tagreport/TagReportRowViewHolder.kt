/*
 * Displays one report row in the list. bindViews looks up the row's views once and styles its two
 * small pie views, and bind fills them from a row state each time the holder is reused. The
 * foreground pie draws the row's slice angles and color over a fixed background ring. The
 * inherited rate views show budget progress with a bar colored for income or expense, and tapping
 * the percent label calls the given callback.
 */
package ru.dalretra.android.presentation.view.tagreport

import android.view.View
import androidx.core.content.ContextCompat
import colors.resolve
import ru.dalretra.android.R
import ru.dalretra.android.holders.RateViewHolder
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieView
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.presentation.presenter.report.ReportViewState

class TagReportRowViewHolder : RateViewHolder() {
    private lateinit var titleLabel: TextView
    private lateinit var detailTextLabel: TextView
    private lateinit var valueLabel: TextView

    private lateinit var percentLabel: TextView
    private lateinit var percentContainer: View
    private lateinit var pieView: PieView

    override fun bindViews() {
        percentLabel = itemView.findViewById(R.id.percent_label) as TextView
        titleLabel = itemView.findViewById(R.id.text_label) as TextView
        detailTextLabel = itemView.findViewById(R.id.detail_text_label) as TextView
        valueLabel = itemView.findViewById(R.id.sum_label) as TextView

        // These fields are inherited from RateViewHolder and are assigned here so the base
        // holder's views point into this layout.
        spacerView = itemView.findViewById(R.id.rate)
        barView = itemView.findViewById(R.id.over_rate)
        marginView = itemView.findViewById(R.id.progress_line)

        percentContainer = itemView.findViewById(R.id.percent_container)
        pieView = itemView.findViewById(R.id.pie_view) as PieView
        pieView.setOuterRadius(1.0f, false)
        pieView.setArcStyle(ZenUtils.dpToPx(3.0f).toFloat(), true, true)

        // The background ring is set up once with fixed angles and the separator color and is
        // never changed in bind.
        val backPieView = itemView.findViewById(R.id.back_pie_view) as PieView
        backPieView.setStartAngle(0.0)
        backPieView.setEndAngle(6.282185307179586)
        backPieView.setOuterRadius(1.0f, false)
        backPieView.setArcStyle(ZenUtils.dpToPx(3.0f).toFloat(), true, true)
        backPieView.setColor(
            ContextCompat.getColor(
                context,
                R.color.separator_border,
            ),
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.report_list_item
    }

    fun bind(item: ReportViewState.Row, onPercentClickListener: () -> Unit) {
        val pieChartItem = item.pieChartItem
        // A row without a slice hides the whole percent block. Otherwise the reused pie gets the
        // new angles and color and is invalidated so it redraws.
        if (pieChartItem == null) {
            percentContainer.visibility = View.GONE
        } else {
            percentContainer.visibility = View.VISIBLE
            pieView.setStartAngle(pieChartItem.startAngle)
            pieView.setEndAngle(pieChartItem.endAngle)
            pieView.setColor(pieChartItem.color.resolve(context))
            pieView.invalidate()
        }

        titleLabel.setTypeface(
            if (item.isTotal) {
                "roboto_medium"
            } else {
                "roboto_regular"
            },
        )
        titleLabel.setText(item.title)

        valueLabel.setText(item.amount)

        setRatio(item.budgetRate)
        barView.setBackgroundColor(
            ZenUtils.getResourceColor(
                if (item.category.isIncome) {
                    R.color.green_light
                } else {
                    R.color.pink_light
                },
            ),
        )

        detailTextLabel.setText(item.budgetDescription)
        // Visibility depends only on whether the description is null, so an empty description
        // still stays visible.
        detailTextLabel.visibility =
            if (item.budgetDescription != null) {
                View.VISIBLE
            } else {
                View.GONE
            }

        updateMargin(item.progress ?: -1.0)

        percentLabel.setText(item.percentageOfTotal)
        percentLabel.setClickable(true)
        // The listener is replaced on each bind, so a reused holder only calls the callback passed
        // for its current row.
        percentLabel.setOnClickListener {
            onPercentClickListener()
        }
    }
}
