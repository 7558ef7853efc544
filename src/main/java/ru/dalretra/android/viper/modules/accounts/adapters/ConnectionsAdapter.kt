/*
 * RecyclerView adapter that shows a list of account items. It maps each item's AccountVO type to
 * one of five view types, inflates the matching layout and sends button clicks to replaceable
 * callback properties. Items come from the mutable items property, and assigning it does not
 * notify the adapter, so callers must trigger the update themselves. Click listeners are attached
 * once, when each holder is created, and pass the holder itself, so callbacks can read whatever
 * item that holder currently shows.
 */
package ru.dalretra.android.viper.modules.accounts.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.modules.accounts.AccountListItem
import ru.dalretra.android.viper.modules.accounts.holders.AccountViewHolder
import ru.dalretra.android.viper.modules.accounts.holders.AllBanksViewHolder
import ru.dalretra.android.viper.modules.accounts.holders.ConnectionPromptHeaderViewHolder
import ru.dalretra.android.viper.modules.accounts.holders.ConnectionPromptViewHolder
import ru.dalretra.android.viper.modules.accounts.holders.ConnectionViewHolder
import ru.dalretra.android.viper.modules.accounts.holders.SeparatorViewHolder
import ru.dalretra.mobile.domain.interactor.accounts.AccountVO

class ConnectionsAdapter : RecyclerView.Adapter<AccountViewHolder>() {
    /**
     * Null behaves as an empty list because getItemCount returns 0, so the !! lookups in
     * getItemViewType and onBindViewHolder are only reached while the list is non-null.
     */
    var items: List<AccountListItem>? = null

    /**
     * These two callbacks are nullable and skipped through ?.invoke when unset, while the prompt
     * and all-banks callbacks below default to no-op lambdas and are always called.
     */
    var onConnectionClickListener: ((ConnectionViewHolder) -> Unit)? = null
    var onConnectionOptionsListener: ((ConnectionViewHolder) -> Unit)? = null
    var onAllBanksButtonClickedListener: () -> Unit = {}
    var onAcceptPromptButtonClickedListener: (ConnectionPromptViewHolder) -> Unit = {}
    var onDeclinePromptButtonClickedListener: (ConnectionPromptViewHolder) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return when (viewType) {
            TYPE_CONNECTION_PROMPT_HEADER ->
                ConnectionPromptHeaderViewHolder(ZenUtils.inflateLayout(R.layout.account_list_connection_prompt_header, parent))
            TYPE_CONNECTION_PROMPT ->
                ConnectionPromptViewHolder(ZenUtils.inflateLayout(R.layout.account_list_connection_prompt, parent)).apply {
                    // Inside apply, this is the holder, so the callback gets the holder as bound
                    // at click time, not at creation, even after recycling.
                    acceptButton().setOnClickListener {
                        onAcceptPromptButtonClickedListener(this)
                    }
                    declineButton().setOnClickListener {
                        onDeclinePromptButtonClickedListener(this)
                    }
                }
            TYPE_ALL_BANKS -> {
                AllBanksViewHolder(ZenUtils.inflateLayout(R.layout.account_list_all_banks, parent)).apply {
                    allBanksButton().setOnClickListener {
                        onAllBanksButtonClickedListener()
                    }
                }
            }
            TYPE_CONNECTION -> {
                ConnectionViewHolder(ZenUtils.inflateLayout(R.layout.account_list_connection, parent)).apply {
                    // The options button and the options view both lead to the same options
                    // callback.
                    optionsButton().setOnClickListener {
                        onConnectionOptionsListener?.invoke(this)
                    }
                    connectionView().setOnClickListener {
                        onConnectionClickListener?.invoke(this)
                    }
                    optionsView().setOnClickListener {
                        onConnectionOptionsListener?.invoke(this)
                    }
                }
            }
            else -> SeparatorViewHolder(ZenUtils.inflateLayout(R.layout.account_list_separator, parent))
        }
    }

    /**
     * Any AccountVO.Type not listed here becomes TYPE_SEPARATOR, which lands in the else branch of
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items!![position].type) {
        AccountVO.Type.CONNECTION_PROMPT_HEADER -> TYPE_CONNECTION_PROMPT_HEADER
        AccountVO.Type.CONNECTION_PROMPT -> TYPE_CONNECTION_PROMPT
        AccountVO.Type.CONNECTION_PROMPT_ALL -> TYPE_ALL_BANKS
        AccountVO.Type.CONNECTION -> TYPE_CONNECTION
        else -> TYPE_SEPARATOR
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.bind(items!![position])
    }

    // Refreshes the connection holders currently attached to the list
    fun refreshVisibleHolders(recyclerView: RecyclerView) {
        // Only views attached at this moment are visited, so cached or off-screen holders are not
        // refreshed here.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is ConnectionViewHolder) {
                holder.refresh()
            }
        }
    }

    private companion object {
        /**
         * The constants run consecutively: prompt header 101, prompt 102, connection 103,
         * separator 104 and all banks 105. They must stay distinct for the when in
         * onCreateViewHolder to pick the right holder.
         */
        const val TYPE_CONNECTION_PROMPT_HEADER = 101
        const val TYPE_CONNECTION_PROMPT = TYPE_CONNECTION_PROMPT_HEADER + 1
        const val TYPE_CONNECTION = TYPE_CONNECTION_PROMPT + 1
        const val TYPE_SEPARATOR = TYPE_CONNECTION + 1
        const val TYPE_ALL_BANKS = TYPE_SEPARATOR + 1
    }
}
