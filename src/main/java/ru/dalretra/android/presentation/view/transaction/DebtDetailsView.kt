/*
 * Builds a details panel from ViewDebtDetailsBinding and installs it into the given container when
 * constructed. The init block first fills in the account, the payee and the comment from
 * TransactionDetails. It then clears the container and adds itself at full width, so any earlier
 * child of that container is dropped.
 */
package ru.dalretra.android.presentation.view.transaction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.ViewDebtDetailsBinding
import app.ui.graphics.AccountIcons
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails

class DebtDetailsView(container: ViewGroup, data: TransactionDetails) : ConstraintLayout(container.context) {

    private val binding = ViewDebtDetailsBinding.inflate(LayoutInflater.from(context), this)
        
    /**
     * This is public and mutable. bindPayee writes the comment through it, which works only
     * because this initializer runs before the init block.
     */
    var commentView: CommentView? = binding.commentView

    init {
    	binding.bindPayee(data)
    	container.attachToContainer()
    }

	private fun ViewGroup.attachToContainer() {
		removeAllViews()
        addView(this@DebtDetailsView)
        // The non-null access holds because addView has just given this view the container's
        // default params; only the width is overridden.
        this@DebtDetailsView.layoutParams = this@DebtDetailsView.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun ViewDebtDetailsBinding.bindPayee(transaction: TransactionDetails) {
    	accountIcon.setImageDrawable(AccountIcons.getAccountIcon(context, transaction.account.type, transaction.account.company?.id))
    	accountNameText.text = transaction.account.title
    	
    	// With no payee, both the icon and the text are GONE, so the layout gives up their space
    	// instead of leaving a gap.
    	transaction.payee?.let {
            payeeIcon.visibility = View.VISIBLE
            payeeText.visibility = View.VISIBLE
            payeeText.text = it.title
        } ?: run {
            payeeIcon.visibility = View.GONE
            payeeText.visibility = View.GONE
        }
        this@DebtDetailsView.commentView?.comment = transaction.comment
    }
}
