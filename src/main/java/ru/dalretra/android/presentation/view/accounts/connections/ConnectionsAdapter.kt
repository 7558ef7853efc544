/*
 * Shows a mixed list of connection rows of three kinds: a prompt row, a connection row and an
 * "add" row. getItemViewType maps each item's subclass to a view-type constant. onCreateViewHolder
 * inflates the matching holder and wires its click targets to the adapter's listener properties
 * once per holder, and onBindViewHolder fills that holder with the item at the position. The list
 * is replaced whole either by setConnections, which redraws everything, or by
 * setConnectionsInBatch, which hands an UpdateBatch to AccountsBatchUpdater for finer-grained
 * notifications. Listener properties are read at click time, so they can be assigned after holders
 * exist.
 */
package ru.dalretra.android.presentation.view.accounts.connections

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import connection.view.AddViewHolder
import connection.view.ConnectionViewHolder
import connection.view.ImageStateViewHolder
import connection.view.PromptViewHolder
import mvp.AccountsBatchUpdater
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import tableview.UpdateBatch

class ConnectionsAdapter : RecyclerView.Adapter<ImageStateViewHolder>() {
    /**
     * Null until the first set call; getItemCount then reports 0, so RecyclerView asks for no
     * positions and the !! in bindItem and getItemViewType is not reached.
     */
    private var connections: List<ConnectionListItem>? = null
    /**
     * The two nullable listeners make a click a no-op while unset; the other listeners default to
     * empty lambdas with the same effect.
     */
    var onOpenConnectionClickedListener: ((ConnectionListItem.ConnectionItem) -> Unit)? = null
    var onEditConnectionButtonClickedListener: ((ConnectionListItem.ConnectionItem) -> Unit)? = null
    var onAllBanksButtonClickedListener: () -> Unit = {}
    var onAcceptPromptButtonClickedListener: (ConnectionListItem.ConnectionPromptItem) -> Unit = {}
    var onDeclinePromptButtonClickedListener: (ConnectionListItem.ConnectionPromptItem) -> Unit = {}
    var onDeleteConnectionButtonClickedListener: (ConnectionListItem.ConnectionItem) -> Unit = {}

    /**
     * The casts hold because getItemViewType picked the holder class from the same item, e.g. a
     * ConnectionItem yields VIEW_TYPE_ITEM, which builds a ConnectionViewHolder.
     */
    fun bindItem(holder: ImageStateViewHolder, position: Int) {
        val item = connections!![position]
        when (item) {
            is ConnectionListItem.ConnectionPromptItem -> (holder as PromptViewHolder).bind(item)
            is ConnectionListItem.ConnectionItem -> (holder as ConnectionViewHolder).bind(item)
            // The add row carries no per-item data; its holder was fully wired when created.
            ConnectionListItem.AddConnectionItem -> {}
        }
    }

    /**
     * Click handlers read prompt or connection from the holder when tapped, so they act on
     * whatever item was bound last, not the one present at creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageStateViewHolder {
        return when (viewType) {
            VIEW_TYPE_PROMPT -> {
                PromptViewHolder(ZenUtils.inflateLayout(R.layout.list_item_accounts_connection_prompt, parent)).apply {
                    connectButton.setOnClickListener {
                        onAcceptPromptButtonClickedListener.invoke(prompt)
                    }
                    closeButton.setOnClickListener {
                        onDeclinePromptButtonClickedListener.invoke(prompt)
                    }
                    // Tapping anywhere on a prompt row accepts it, the same as the connect button.
                    containerView.setOnClickListener {
                        onAcceptPromptButtonClickedListener.invoke(prompt)
                    }
                }
            }
            VIEW_TYPE_ITEM -> {
                ConnectionViewHolder(ZenUtils.inflateLayout(R.layout.list_item_accounts_connection, parent)).apply {
                    refreshButton.setOnClickListener {
                        onOpenConnectionClickedListener?.invoke(connection)
                    }
                    deleteButton.setOnClickListener {
                        onDeleteConnectionButtonClickedListener.invoke(connection)
                    }
                    containerView.setOnClickListener {
                        onEditConnectionButtonClickedListener?.invoke(connection)
                    }
                }
            }
            VIEW_TYPE_ADD -> {
                AddViewHolder(ZenUtils.inflateLayout(R.layout.list_item_accounts_add, parent)).apply {
                    addButton.setOnClickListener {
                        onAllBanksButtonClickedListener.invoke()
                    }
                    containerView.setOnClickListener {
                        onAllBanksButtonClickedListener.invoke()
                    }
                }
            }
            else -> {
                TODO("Unknown view type $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: ImageStateViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun setConnections(connections: List<ConnectionListItem>) {
        this.connections = connections
        notifyDataSetChanged()
    }

    /**
     * The new list is stored before applyChanges runs, so counts and binds triggered by its
     * notifications already see the new data.
     */
    fun setConnectionsInBatch(connections: List<ConnectionListItem>, batch: UpdateBatch) {
        this.connections = connections
        AccountsBatchUpdater.applyChanges(batch, this@ConnectionsAdapter)
    }

    override fun getItemCount(): Int = connections?.size ?: 0

    /**
     * With no else branch, this when compiles only if these three cases cover every
     * ConnectionListItem.
     */
    override fun getItemViewType(position: Int): Int {
        return when (connections!![position]) {
            is ConnectionListItem.ConnectionPromptItem -> VIEW_TYPE_PROMPT
            is ConnectionListItem.ConnectionItem -> VIEW_TYPE_ITEM
            is ConnectionListItem.AddConnectionItem -> VIEW_TYPE_ADD
        }
    }

    /**
     * The values only need to differ from each other; they serve as keys between getItemViewType
     * and onCreateViewHolder.
     */
    companion object {
        const val VIEW_TYPE_ITEM = 102
        const val VIEW_TYPE_ADD = 103
        const val VIEW_TYPE_PROMPT = 101
    }
}
