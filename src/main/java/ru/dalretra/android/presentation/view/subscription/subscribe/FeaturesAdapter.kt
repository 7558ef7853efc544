/*
 * Shows a list of plan feature names in a RecyclerView, one row per FeatureVO in the given list.
 * onCreateViewHolder inflates a feature row into a FeatureViewHolder. onBindViewHolder then passes
 * each position to bindHolder, which sets that row's title from the feature at the same index.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO

class FeaturesAdapter(private val features: List<SubscriptionPlanVO.FeatureVO>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tvTitle)
        fun bind(feature: SubscriptionPlanVO.FeatureVO) {
            title.text = feature.name
        }
    }

    fun bindHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(features[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        return FeatureViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_subscription_plan_feature, parent, false
        ))
    }

    override fun getItemCount(): Int {
        return features.size
    }

    /**
     * The cast holds because onCreateViewHolder returns only FeatureViewHolder, whatever the view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as FeatureViewHolder, position)
    }
}
