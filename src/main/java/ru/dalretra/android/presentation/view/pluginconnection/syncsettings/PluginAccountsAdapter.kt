/*
 * Shows a list of sync accounts, one row each, with the account title, a switch and a status text
 * that reads syncing or not syncing. onBindViewHolder first binds the item and then attaches the
 * switch listener, so setting the switch state inside bind reports nothing. When the user toggles
 * a switch, the status text changes and the adapter's callback gets that item, but only if the new
 * state differs from item.synced.
 */
package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncAccount

class PluginAccountsAdapter(
    private val dataset: List<PluginSyncAccount>,
    private val listener: (PluginSyncAccount) -> Unit
) : RecyclerView.Adapter<PluginAccountsAdapter.PluginAccountViewHolder>() {

    class PluginAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val accountNameView: TextView = view.findViewById(R.id.tvAccountName)
        private val syncStatusView: TextView = view.findViewById(R.id.tvSyncAccount)
        private val syncSwitch: SwitchCompat = view.findViewById(R.id.switchSync)

        private fun getAccountStatusString(isSynced: Boolean): String {
            return if (isSynced) {
                ZenUtils.getString(R.string.pluginConnection_syncSettings_accountSyncing)
            } else {
                ZenUtils.getString(R.string.pluginConnection_syncSettings_accountNotSyncing)
            }
        }

        fun bind(item: PluginSyncAccount) {
            accountNameView.text = item.title
            // Removes the listener left by the previous bind first, so that setting isChecked on a
            // recycled row cannot fire a callback for another item.
            syncSwitch.setOnCheckedChangeListener(null)
            syncSwitch.isChecked = item.synced
            syncStatusView.text = getAccountStatusString(item.synced)
        }

        fun setOnSyncChangedListener(listener: (Boolean) -> Unit) {
            syncSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener(isChecked)
                // The status text follows the switch at once and does not wait for the dataset to
                // change.
                syncStatusView.text = getAccountStatusString(isChecked)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginAccountViewHolder {
        val view = ZenUtils.inflateLayout(R.layout.list_item_plugin_sync_preference_account, parent)
        return PluginAccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: PluginAccountViewHolder, position: Int) {
        holder.bind(dataset[position])
        holder.setOnSyncChangedListener { isChecked ->
            val item = dataset[position]
            // The callback gets the item, not the new state. For example, if synced is true and
            // the user turns the switch off, false differs from true and the callback fires;
            // turning it back on does not fire, since synced is still true.
            if (item.synced != isChecked) listener(dataset[position])
        }
    }

    override fun getItemCount(): Int {
        return dataset.size
    }
}
