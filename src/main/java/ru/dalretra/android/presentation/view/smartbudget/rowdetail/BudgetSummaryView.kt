/*
 * Renders the header of a budgeted row with its title, residue label, pie chart and hint text.
 * Construction replaces the container's children with this view. bind computes the residue with
 * calculateResidue, builds BudgetPieRenderer.Data and starts its alpha animation. It then picks
 * one of three hint builders from the signs of overspent, value and blocked. Each builder formats
 * two amounts, puts them into a string resource and gives each amount a medium typeface span,
 * found by searching the resulting text.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.ReportDetailsHeaderBinding
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CustomTypefaceSpan
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO

class BudgetSummaryView(container: ViewGroup) : ConstraintLayout(container.context) {

    /**
     * Inflates the header layout with this view as its parent.
     */
    private val binding = ReportDetailsHeaderBinding.inflate(LayoutInflater.from(context), this)

    /**
     * layoutParams is read only after addView, which gives this view the container's default
     * params; width is then forced to match the parent.
     */
    private fun attachTo(container: ViewGroup) {
        container.removeAllViews()
        container.addView(this)
        layoutParams = layoutParams.apply {
            width = LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The first highlighted amount is the row's residue currency carrying the computed residue
     * sum; the second is the fact amount.
     */
    private fun buildNegativeHint(group: SmartBudgetVO.BudgetedRow): SpannableString {
        val residueString = group.residue.copy(sum = group.calculateResidue()).format()
        val factString = group.fact.format()
        val text = context.getString(
            R.string.smartBudgetDetails_hintNegative,
            residueString,
            factString,
            group.category.title
        )
        return SpannableString(text).apply {
            var index = indexOf(residueString)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + residueString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The search for the second amount starts one character after the first match, so
            // equal strings such as "100 ₽" and "100 ₽" land on separate occurrences.
            index = indexOf(factString, startIndex = index + 1)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + factString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The blocked amount is the row's stored residue, and the overspent amount is the computed
     * residue in the same currency.
     */
    private fun buildNegativePlannedHint(group: SmartBudgetVO.BudgetedRow): SpannableString {
        val blockedString = group.residue.format()
        val overspentString = group.residue.copy(sum = group.calculateResidue()).format()
        val text = context.getString(
            R.string.smartBudgetDetails_hintNegativePlanned,
            blockedString,
            overspentString,
            group.category.title
        )
        return SpannableString(text).apply {
            var index = indexOf(blockedString)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + blockedString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            index = indexOf(overspentString, startIndex = index + 1)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + overspentString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The category title comes first among the format arguments, but this does not affect the
     * spans because they are placed by searching the text.
     */
    private fun buildPositivePlannedHint(data: BudgetPieRenderer.Data, categoryTitle: String): SpannableString {
        val residueString = data.value.format()
        val blockedString = data.blocked.format()
        val text = context.getString(
            R.string.smartBudgetDetails_hintPositivePlanned,
            categoryTitle,
            residueString,
            blockedString
        )
        return SpannableString(text).apply {
            var index = indexOf(residueString)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + residueString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            index = indexOf(blockedString, startIndex = index + 1)
            setSpan(
                CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
                index,
                index + blockedString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The label is chosen from the computed residue. Zero or below gives the plain residue label;
     * above zero with planned above zero gives the less-than-planned label; otherwise it gives the
     * exceeded label.
     */
    fun bind(data: SmartBudgetVO.BudgetedRow, animate: Boolean) {
        binding.tagNameText.text = data.category.title
        val residue = data.calculateResidue()
        binding.residueLabel.text = if (residue.signum() <= 0) {
            resources.getString(R.string.smartBudgetDetails_budgetResidue)
        } else if (data.planned.signum() > 0) {
            resources.getString(R.string.smartBudgetDetails_budgetResidueLessThanPlanned)
        } else {
            resources.getString(R.string.smartBudgetDetails_budgetResidueExceeded)
        }
        // value is the row residue (what is left), blocked is planned plus children residue,
        // overspent is the computed residue (fact + residue − budget).
        val segmentData = BudgetPieRenderer.Data(
            total = data.budget,
            value = data.residue,
            blocked = data.planned.copy(sum = data.planned.sum + data.childrenResidue.sum),
            overspent = data.residue.copy(sum = residue)
        )
        // A new renderer is built on every bind and drives the pie chart's animation.
        val renderer = BudgetPieRenderer(binding.pieChart, segmentData)
        renderer.startAlphaAnimation(animate)
        // A zero overspent means the computed residue is zero, which includes the invalid case.
        // The positive hint shows only when blocked is positive and value exceeds it: value 500
        // and blocked 200 show it, value 150 hides it.
        if (segmentData.overspent.signum() == 0) {
            if (segmentData.blocked.signum() > 0 && segmentData.value.sum > segmentData.blocked.sum) {
                binding.hintText.visibility = View.VISIBLE
                binding.hintText.text = buildPositivePlannedHint(segmentData, data.category.title)
            } else {
                binding.hintText.visibility = View.GONE
            }
        } else {
            // With a nonzero overspent, a zero row residue gives the plain negative hint, and any
            // other residue gives the planned variant.
            if (segmentData.value.signum() == 0) {
                binding.hintText.visibility = View.VISIBLE
                binding.hintText.text = buildNegativeHint(data)
            } else {
                binding.hintText.visibility = View.VISIBLE
                binding.hintText.text = buildNegativePlannedHint(data)
            }
        }
    }

    /**
     * Only clicks on the pie chart reach the listener.
     */
    fun setOnSumClickListener(listener: () -> Unit) {
        binding.pieChart.setOnClickListener {
            listener()
        }
    }

    /**
     * The binding is inflated before this block runs because property initializers run first in
     * declaration order.
     */
    init {
        attachTo(container)
    }
}
