/*
 * Builds a transaction header showing a colored signed sum, the date, a row of overlapping tag
 * icons, the tag titles and an optional original sum. It installs itself as the only full-width
 * child of the given container. Everything is bound in the constructor before attaching. The icon
 * container is rebuilt by this pass, with a single neutral icon when there are no tags.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding2.TransactionDetailsHeaderBinding
import app.ui.graphics.CategoryIcons
import app.ui.graphics.formatSpannedAmount
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.SignDisplay

class TransactionDetailsHeaderView : ConstraintLayout {

    /**
     * Property initializers run before the constructor body, so the binding exists by the time
     * bindTransaction runs.
     */
    private val binding = TransactionDetailsHeaderBinding.inflate(LayoutInflater.from(context), this)

    constructor(container: ViewGroup, data: TransactionDetails) : super(container.context) {
        binding.bindTransaction(data)
        container.attachToContainer()
    }

    private fun ViewGroup.attachToContainer() {
        removeAllViews()
        addView(this@TransactionDetailsHeaderView)
        this@TransactionDetailsHeaderView.layoutParams = this@TransactionDetailsHeaderView.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun TransactionDetailsHeaderBinding.bindTransaction(transaction: TransactionDetails) {
        // Only INCOME is green, and all other types use the primary text color for both the span
        // and the TextView.
        val sumColor = when (transaction.type) {
            MoneyObject.Type.INCOME -> ContextCompat.getColor(context, R.color.green)
            else -> ContextCompat.getColor(context, R.color.text_primary)
        }
        tvSum.text = transaction.sum.formatAmount(sumColor)
        tvSum.setTextColor(sumColor)
        tvDate.text = DateUtils.formatDateTime(context, transaction.date.timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
        // Cleared first so that the icon container holds only the icons added below.
        viewIcon.removeAllViews()
        // Both a null list and an empty list take this branch and show one category icon with no
        // icon id, no title and a cleared background tint.
        if (transaction.tags.isNullOrEmpty()) {
            viewIcon.addView((LayoutInflater.from(context).inflate(R.layout.view_tag_icon, viewIcon, false) as ImageView).apply {
                val color = ContextCompat.getColor(context, R.color.text_primary)
                setImageDrawable(CategoryIcons.categoryIcon(context, null, null, ZenUtils.dpToPx(20f), color))
                backgroundTintMode = PorterDuff.Mode.CLEAR
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    this.gravity = Gravity.START
                }
            })
        } else {
            // Added from last to first so that the first tag's icon ends up on top
            transaction.tags!!.indices.reversed().forEach { i ->
                val tag = transaction.tags!![i]
                // Each tag gets its own inflated ImageView. Because the loop runs from the last
                // index to the first, tag 0 is added last.
                viewIcon.addView((LayoutInflater.from(context).inflate(R.layout.view_tag_icon, viewIcon, false) as ImageView).apply {
                    // A tag with a color draws its icon with the fixed value -1 on a background
                    // tinted with the tag's color. A tag without a color uses the primary text
                    // color and clears the background tint.
                    val color = tag.color?.let { -1 } ?: ContextCompat.getColor(context, R.color.text_primary)
                    setImageDrawable(CategoryIcons.categoryIcon(context, tag.icon, tag.title, ZenUtils.dpToPx(20f), color))
                    tag.color?.let { backgroundTintList = ColorStateList.valueOf(ZenUtils.getColorFromInteger(it.toInt())) } ?: run { backgroundTintMode = PorterDuff.Mode.CLEAR }
                    layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                        this.gravity = Gravity.START
                        // The offset grows by 26dp per index: tag 0 sits at 0, tag 1 at 26dp, and
                        // tag 2 at 52dp from the start.
                        marginStart = ZenUtils.dpToPx(26f) * i
                    }
                })
            }
        }
        // Titles are joined with ", ". A null list shows the no-category string, while an empty
        // list yields an empty title.
        tvTagTitle.text = transaction.tags?.joinToString { it.title } ?: context.getString(R.string.tag_noCategory)
        // When originalSum is present it is shown in parentheses using the platform locale; when
        // it is null the view is GONE and takes no space.
        transaction.originalSum?.let {
            tvOriginalSum.visibility = View.VISIBLE
            tvOriginalSum.text = "(${it.format(locale = ZenUtils.getPlatformLocale())})"
        } ?: run {
            tvOriginalSum.visibility = View.GONE
        }
    }

    /**
     * Uses the same formatting as the debt header: the EXCEPT_ZERO sign option, with a text
     * appearance and the given color on the main part.
     */
    private fun Amount<*>.formatAmount(color: Int): SpannableString = formatSpannedAmount(
            sign = SignDisplay.EXCEPT_ZERO,
            mainPartSpans = listOf(
                    TextAppearanceSpan(context, R.style.Prediction_Text_FreeSumCurrency),
                    ForegroundColorSpan(color)
            )
    )
}
