/*
 * Binds a group header row of the account list. It sets the divider and title for the group type
 * and builds the sum text from the header's debit and credit balances. It then applies the
 * expanding state, which decides whether the sum stays visible and which listener callback a tap
 * reaches. The TitleView inside the row holds the title, the sum and the expand icon.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.utils.TitleView
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

class GroupHeaderViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    private val colorBlackText by lazy {
        ContextCompat.getColor(itemView.context, R.color.text_primary)
    }
    private val colorGrayText by lazy {
        ContextCompat.getColor(itemView.context, R.color.text_secondary)
    }
    private val colorRedText by lazy {
        ContextCompat.getColor(itemView.context, R.color.red)
    }

    /**
     * Of the three handled states, only COLLAPSED leaves showSum true; because bind calls this
     * last, it overrides the showSum chosen from the balances.
     */
    private fun updateExpandState(
        state: AccountHeaderItem.ExpandingState,
        type: AccountListItem.GroupType,
        listener: AccountListAdapter.AccountListener,
    ) {
        with(itemView.findViewById<TitleView>(R.id.viewTitle)) {
            when (state) {
                // A non-collapsible header hides the expand icon and clears the click listener, so
                // a recycled row cannot keep an old tap action.
                AccountHeaderItem.ExpandingState.NOT_COLLAPSIBLE -> {
                    showExpand = false
                    showSum = false
                    itemView.setOnClickListener(null)
                }
                AccountHeaderItem.ExpandingState.COLLAPSED -> {
                    if (!showExpand) {
                        showExpand = true
                    }
                    showSum = true
                    setIconCollapsed(true)
                    // Collapsed headers report taps through onGroupTap, while expanded ones use
                    // onGroupToggle.
                    itemView.setOnClickListener { listener.onGroupTap(type) }
                }
                AccountHeaderItem.ExpandingState.EXPANDED -> {
                    if (!showExpand) {
                        showExpand = true
                    }
                    showSum = false
                    setIconExpanded(true)
                    itemView.setOnClickListener { listener.onGroupToggle(type) }
                }
                else -> {}
            }
        }
    }

    /**
     * Group types without a title string give a null title.
     */
    private fun groupTitle(type: AccountListItem.GroupType): CharSequence? =
        when (type) {
            AccountListItem.GroupType.ACCOUNT -> itemView.resources.getString(R.string.accountList_header_card)
            AccountListItem.GroupType.DEBT -> itemView.resources.getString(R.string.accountList_header_debt)
            AccountListItem.GroupType.DEPOSIT -> itemView.resources.getString(R.string.accountList_header_deposit)
            AccountListItem.GroupType.LOAN -> itemView.resources.getString(R.string.accountList_header_loan)
            else -> null
        }

    override fun bind(item: AccountListItem, listener: AccountListAdapter.AccountListener) {
        item as AccountHeaderItem
        val topDivider = itemView.findViewById<View>(R.id.divider)
        val mainView = itemView.findViewById<TitleView>(R.id.viewTitle)

        // The account group header drops its top divider; every other group shows it.
        if (item.type === AccountListItem.GroupType.ACCOUNT) {
            topDivider.visibility = View.GONE
        } else {
            topDivider.visibility = View.VISIBLE
        }
        mainView.title = groupTitle(item.type)

        val debit = item.balanceDebit
        val credit = item.balanceCredit
        // With both balances the sum reads "debit / credit", and the credit part is unsigned.
        if (debit != null && credit != null) {
            mainView.showSum = true
            val sum = formatAmount(debit) + " / " + formatAmount(credit, false)
            val spannable = SpannableString(sum)
            // start of the credit part, right after "/ "; the debit part ends before " / "
            val separatorIndex = sum.indexOf("/") + 2
            // A zero part is grey; otherwise the debit is black and the credit red.
            val debitColor = if (debit.sign == 0) colorGrayText else colorBlackText
            val creditColor = if (credit.sign == 0) colorGrayText else colorRedText
            // Example: with parts formatted as "100" and "50", sum is "100 / 50". indexOf("/") is
            // 4 and separatorIndex is 6, so the debit span covers 0 to 3 ("100") and the credit
            // span covers 6 to 8 ("50"). This assumes the debit text holds no "/".
            spannable.setSpan(ForegroundColorSpan(debitColor), 0, separatorIndex - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(creditColor), separatorIndex, sum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mainView.sumText = spannable
            // Only the " / " between the two spans takes this base colour.
            mainView.sumColor = colorBlackText
        } else if (debit != null) {
            mainView.showSum = true
            mainView.sumText = formatAmount(debit)
            // A lone debit is black when positive, grey at zero and red when negative.
            if (debit.sign > 0) {
                mainView.sumColor = colorBlackText
            } else if (debit.sign == 0) {
                mainView.sumColor = colorGrayText
            } else {
                mainView.sumColor = colorRedText
            }
        } else {
            mainView.showSum = false
        }
        updateExpandState(item.expandingState, item.type, listener)
    }

    companion object {
        fun create(parent: ViewGroup): GroupHeaderViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_group_header, parent)
            return GroupHeaderViewHolder(view!!)
        }
    }
}
