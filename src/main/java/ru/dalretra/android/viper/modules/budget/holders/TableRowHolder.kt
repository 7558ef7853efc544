/*
 * Base holder for budget table rows. initViews finds the six labels and also fills the inherited
 * spacer, bar and margin views. Assigning budget triggers updateRow, which subclasses extend to
 * add their own values. The base update fills the plan and fact amounts and the padded title, then
 * passes plan, fact and the income flag to setValues and the percent to updateMargin.
 */
package ru.dalretra.android.viper.modules.budget.holders

import android.view.View
import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.holders.RateViewHolder
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.widget.TextView

abstract class TableRowHolder : RateViewHolder() {
    override fun getLayoutId(): Int
        = R.layout.budget_details_view_row

    /** The row type the table adapter pools this holder under. */
    var itemViewType = 0

    var budget: BudgetService.BudgetVO? = null
        set(value) {
            // Only a null-to-null assignment is skipped. Any other assignment, even the same
            // budget again, redraws the row, and clearing to null leaves the old text because
            // updateRow returns early.
            if (field == null && value == null) return
            field = value
            updateRow()
        }

    var titleLabel: TextView? = null
        private set
    var planLabel: TextView? = null
        private set
    var minusLabel: TextView? = null
        private set
    var factLabel: TextView? = null
        private set
    var equalLabel: TextView? = null
        private set
    var restLabel: TextView? = null
        private set

    override fun initViews() {
        titleLabel = itemView.findViewById<View>(R.id.title_label) as? TextView
        planLabel = itemView.findViewById<View>(R.id.plan_label) as? TextView
        minusLabel = itemView.findViewById<View>(R.id.minus_label) as? TextView
        factLabel = itemView.findViewById<View>(R.id.fact_label) as? TextView
        equalLabel = itemView.findViewById<View>(R.id.equal_label) as? TextView
        restLabel = itemView.findViewById<View>(R.id.rest_label) as? TextView
        spacerView = itemView.findViewById(R.id.rate)
        barView = itemView.findViewById(R.id.over_rate)
        marginView = itemView.findViewById(R.id.progress_line)
    }

    protected open fun updateRow() {
        val budget = budget ?: return

        // These amounts are formatted without a currency. Subclasses that want one overwrite these
        // labels after or instead of this call.
        planLabel?.text = budget.budget.formatAmount(fractionDigits = 0)
        factLabel?.text = budget.sum.formatAmount(fractionDigits = 0)

        // If the title label is missing, the method stops here, so setValues and updateMargin are
        // skipped as well.
        val titleLabel = titleLabel ?: return
        titleLabel.text = budget.title
        titleLabel.setPaddingRelative(
            ZenUtils.dpToPx(if (budget.note != null) 16f + 32f else 16f),
            titleLabel.paddingTop,
            titleLabel.paddingRight,
            titleLabel.paddingBottom
        )

        // The BigDecimal amounts are converted to Double here only to draw the bar; the labels
        // above use the exact values.
        setValues(budget.budget.toDouble(), budget.sum.toDouble(), budget.type.isIncome)
        updateMargin(budget.percent)
    }
}
