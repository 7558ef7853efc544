/*
 * Renders a list of report shortcuts, each ReportLink carrying an icon resource, a title, an
 * Intent and a PremiumState. The adapter holds the current list and creates one
 * ReportLinkViewHolder per row from list_item_dashboard_report_link. The holder's bind sets icon
 * and title, tints them by premium state and forwards taps on the row to the ReportLinkListener
 * passed at construction. setLinks swaps the whole list and redraws every row.
 */
package ru.dalretra.android.presentation.view.analytics

import android.content.Intent
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.analytics.ReportLinksViewHolder.PremiumState

class ReportLinksAdapter(dataset: List<ReportLink>, private val listener: ReportLinkListener) :
        RecyclerView.Adapter<ReportLinksAdapter.ReportLinkViewHolder>() {

    private var items: List<ReportLink> = dataset

    fun bindReportLink(holder: ReportLinkViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportLinkViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_dashboard_report_link, parent, false)
        return ReportLinkViewHolder(view)
    }

    fun setLinks(links: List<ReportLink>) {
        this.items = links
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ReportLinkViewHolder, position: Int) {
        bindReportLink(holder, position)
    }

    class ReportLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Colors are resolved once per holder rather than on every bind, since a holder is rebound
         * many times.
         */
        private val primaryColor: Int = ContextCompat.getColor(view.context, R.color.text_primary)
        private val secondaryColor: Int = ContextCompat.getColor(view.context, R.color.text_secondary)
        private val iconView: ImageView = view.findViewById(R.id.ivIcon)
        private val titleView: TextView = view.findViewById(R.id.tvTitle)
        private val premiumView: ImageView = view.findViewById(R.id.ivPremium)

        fun bind(item: ReportLink, listener: ReportLinkListener) {
            // The theme is passed so theme attributes inside the vector resolve.
            iconView.setImageDrawable(
                    VectorDrawableCompat
                            .create(itemView.resources, item.icon, itemView.context.theme)
            )
            titleView.text = item.title
            // AVAILABLE hides the premium badge and uses primary color; TRIAL shows the badge but
            // keeps primary color; NOT_AVAILABLE shows the badge and greys title and icon with
            // secondary color.
            when (item.state) {
                PremiumState.AVAILABLE -> {
                    premiumView.visibility = View.GONE
                    titleView.setTextColor(primaryColor)
                    // SRC_IN paints the icon's shape entirely in the tint, keeping only its alpha.
                    iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                }
                PremiumState.TRIAL -> {
                    premiumView.visibility = View.VISIBLE
                    titleView.setTextColor(primaryColor)
                    iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                }
                PremiumState.NOT_AVAILABLE -> {
                    premiumView.visibility = View.VISIBLE
                    titleView.setTextColor(secondaryColor)
                    iconView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN)
                }
            }
            // The listener is replaced on every bind so a recycled row reports the item it now
            // shows.
            itemView.setOnClickListener {
                listener.onReportClicked(item)
            }
        }
    }

    interface ReportLinkListener {
        fun onReportClicked(report: ReportLink)
    }

    data class ReportLink(
            @DrawableRes
            val icon: Int,
            val title: String,
            val action: Intent,
            val state: ReportLinksViewHolder.PremiumState
    )
}
