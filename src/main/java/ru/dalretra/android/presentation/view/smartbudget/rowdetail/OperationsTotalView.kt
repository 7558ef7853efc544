/*
 * Shows a short header holding a title and the formatted sum of the row details. Construction sets
 * the title and then replaces the container's children with this view, widened to match the
 * parent.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.ReportDetailsShortHeaderBinding
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailsVO

class OperationsTotalView(
    container: ViewGroup,
    title: String
) : ConstraintLayout(container.context) {

    private val binding = ReportDetailsShortHeaderBinding.inflate(LayoutInflater.from(context), this)

    init {
        setTitle(title)
        attachTo(container)
    }

    private fun attachTo(container: ViewGroup) {
        container.removeAllViews()
        container.addView(this)
        layoutParams = layoutParams.apply {
            width = LayoutParams.MATCH_PARENT
        }
    }

    fun bindDetails(details: RowDetailsVO) {
        // The sum is formatted with the platform locale passed in explicitly.
        binding.tvSum.text = details.sum.format(locale = ZenUtils.getPlatformLocale())
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }
}
