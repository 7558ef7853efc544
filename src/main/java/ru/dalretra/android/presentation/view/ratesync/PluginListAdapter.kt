/*
 * Shows a fixed list of plugin connections as rows that each show a title, and passes taps to a
 * listener. Rows are inflated from one layout, the title and click handler are set again on every
 * bind, and the row count comes from the list size.
 */
package ru.dalretra.android.presentation.view.ratesync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.ratesync.PluginConnection2

class PluginListAdapter(
    private val items: List<PluginConnection2>,
    private val listener: OnPluginClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_rate_sync_plugin, parent, false)
        return PluginViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, rawPosition: Int) {
        val position = rawPosition

        val item = items[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.tvTitle).text = item.name
            // The handler captures this bind's position and is replaced on each rebind, so a
            // recycled row reports the item it currently shows.
            setOnClickListener {
                // The item is looked up again at click time
                listener.onPluginClick(items[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnPluginClickListener {
        fun onPluginClick(plugin: PluginConnection2)
    }

    /**
     * Holds no view references, so the title view is looked up by id on every bind.
     */
    private class PluginViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
