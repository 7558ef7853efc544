/*
 * Builds the transfer details block. It inflates a layout into itself, fills the source and
 * destination account icons and names and the comment from a TransactionDetails, then replaces
 * whatever the container held with itself at full width. All of this happens in the constructor,
 * and commentView stays exposed to callers.
 */
package ru.dalretra.android.presentation.view.transaction

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import ru.dalretra.android.R
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import app.ui.graphics.AccountIcons

class TransferDetailsView(
    container: ViewGroup,
    data: TransactionDetails
) : ConstraintLayout(container.context) {

    val commentView: CommentView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_transfer_details, this)
        // This must be assigned before bindAccounts runs, because bindAccounts writes the comment
        // into it.
        commentView = view.findViewById<CommentView>(R.id.viewComment)
        bindAccounts(data)
        attachTo(container)
    }

    private fun attachTo(parent: ViewGroup) {
        // Removing the old children first leaves this view as the container's only child. addView
        // then supplies the layout params that the width change below edits.
        parent.removeAllViews()
        parent.addView(this)
        layoutParams = layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun bindAccounts(data: TransactionDetails) {
        val outcomeIcon = findViewById<ImageView>(R.id.ivOutcomeAccountIcon)
        val incomeIcon = findViewById<ImageView>(R.id.ivIncomeAccountIcon)
        val outcomeName = findViewById<TextView>(R.id.tvOutcomeAccountName)
        val incomeName = findViewById<TextView>(R.id.tvIncomeAccountName)

        outcomeIcon?.setImageDrawable(
            AccountIcons.getAccountIcon(context, data.account.type, data.account.company?.id)
        )
        outcomeName?.text = data.account.title

        incomeIcon?.setImageDrawable(
            AccountIcons.getAccountIcon(context, data.corrAccount!!.type, data.corrAccount!!.company?.id)
        )
        incomeName?.text = data.corrAccount!!.title
        commentView.comment = data.comment
    }

}
