/*
 * Shows the incomes header. Construction replaces the container's children with this view. bind
 * draws a SmartBudgetPieRenderer from the row details and sets the residue label according to how
 * fact plus sum compares with the budget.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.ReportDetailsHeaderBinding
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailsVO

class IncomesSummaryView(container: ViewGroup) : ConstraintLayout(container.context) {

    private val binding = ReportDetailsHeaderBinding.inflate(LayoutInflater.from(context), this)

    private fun attachTo(container: ViewGroup) {
        container.removeAllViews()
        container.addView(this)
        layoutParams = layoutParams.apply {
            width = LayoutParams.MATCH_PARENT
        }
    }

    fun bind(data: RowDetailsVO, animate: Boolean) {
        binding.tagNameText.text = context.getString(R.string.smartBudget_incomes)
        // additional is how far fact plus sum passes the budget: budget 1000, fact 700 and sum 500
        // give 200, and it goes negative when under budget.
        val pieData = SmartBudgetPieRenderer.Data(
            total = data.budget,
            value = data.sum,
            additional = data.sum.copy(sum = data.fact.sum + data.sum.sum - data.budget.sum)
        )
        SmartBudgetPieRenderer(binding.pieChart, pieData).startAlphaAnimation(animate)
        // The label appears only when fact plus sum is above the budget, and its text depends on
        // whether sum is positive; otherwise the label is cleared.
        if (data.fact.sum + data.sum.sum > data.budget.sum) {
            binding.residueLabel.text = if (data.sum.signum() > 0) {
                context.getString(R.string.smartBudgetDetails_incomeResidue)
            } else {
                context.getString(R.string.smartBudgetDetails_incomeExceeds)
            }
        } else {
            binding.residueLabel.text = null
        }
    }

    init {
        attachTo(container)
    }
}
