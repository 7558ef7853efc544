/*
 * Binds one editable budget row. initViews looks up the title, currency symbol, sum field, lock
 * icon and settings button. Assigning budget redraws them through updateViews. A hidden budget
 * uses the secondary text colour, a fixed budget shows the lock, a note widens the title's start
 * padding, and a zero amount leaves the field empty. initViews must run before budget is set, or
 * the redraw returns without drawing anything.
 */
package ru.dalretra.android.viper.modules.budget.holders

import android.view.View
import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.widget.EditText
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView
import app.viewholder.BaseViewHolder2
import kotlin.math.min

open class EditRowHolder : BaseViewHolder2() {
    var titleLabel: TextView? = null
        private set
    private var symbolLabel: TextView? = null
    var sumField: EditText? = null
        private set
    private var lockImage: ImageView? = null
    var settingsButton: View? = null
        private set
    /**
     * The setter redraws on every assignment, even the same value. Setting null makes updateViews
     * return early, so the previous content stays on screen.
     */
    var budget: BudgetService.BudgetVO? = null
        set(value) {
            field = value
            updateViews()
        }
    var position: Int? = null

    override fun getLayoutId(): Int
        = R.layout.budget_edit_row

    override fun initViews() {
        titleLabel = itemView.findViewById<View>(R.id.title_label) as? TextView
        symbolLabel = itemView.findViewById<View>(R.id.symbol_label) as? TextView
        sumField = itemView.findViewById<View>(R.id.sum_field) as? EditText
        lockImage = itemView.findViewById<View>(R.id.lock_image) as? ImageView
        settingsButton = itemView.findViewById(R.id.settings_button)
    }

    protected open fun updateViews() {
        // These early returns make updateViews draw nothing until initViews has found the title
        // label and the sum field.
        val titleLabel = titleLabel ?: return
        val sumField = sumField ?: return
        val budget = budget ?: return
        if (budget.isVisible) {
            titleLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))
            symbolLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))
            sumField.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))
        } else {
            titleLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary))
            symbolLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary))
            sumField.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary))
        }
        if (budget.isFixed) lockImage?.visibility = View.VISIBLE
        else lockImage?.visibility = View.GONE
        symbolLabel?.text = budget.instrument.symbol
        titleLabel.text = budget.title
        // The start padding is 16dp, or 48dp when the budget has a note; the other sides keep
        // their current padding.
        titleLabel.setPaddingRelative(
            ZenUtils.dpToPx(if (budget.note != null) 16f + 32f else 16f),
            titleLabel.paddingTop,
            titleLabel.paddingRight,
            titleLabel.paddingBottom
        )
        // A zero budget becomes null so the field is cleared. Other amounts are formatted with no
        // fraction digits, for example 1500.00 is shown as a whole number.
        val sum = if (budget.budget.signum() == 0) null else budget.budget.formatAmount(fractionDigits = 0)
        // The caret end is read before setText, because replacing the text resets the selection.
        val sumFieldSelection = sumField.selectionEnd
        sumField.setText(sum)
        if (sumField.isFocused) {
            // The saved caret is clamped to the new text length. For example, a caret at 6 with
            // new text "150" moves to 3, and an empty field puts it at 0.
            sumField.setSelection(min(sumFieldSelection, sum?.length ?: 0))
        }
    }
}
