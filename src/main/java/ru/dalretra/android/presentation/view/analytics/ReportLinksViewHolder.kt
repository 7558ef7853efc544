/*
 * Inserts a list of report shortcuts into a card and keeps their premium marks in step with the
 * current user. The init block inflates widget_report_links as a RecyclerView into the view found
 * by containerId, feeds a ReportLinksAdapter with the output of buildReportLinks, and subscribes
 * this holder to the analytics tracker. When a ChangeSet touching Model.USER arrives, onEvent
 * rebuilds the links from SessionCache and resets them in the adapter. Clicks start each link's
 * Intent through the container's context.
 */
package ru.dalretra.android.presentation.view.analytics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.changes.ChangeSet
import app.changes.EventListener
import app.changes.TimelineChange
import app.viewholder.BaseViewHolder
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.view.budget.BudgetActivity
import ru.dalretra.android.presentation.view.moneyflow.MoneyFlowActivity
import ru.dalretra.android.presentation.view.tagreport.TagReportActivity
import ru.dalretra.android.presentation.view.trends.TrendsActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.Model

class ReportLinksViewHolder(parentCard: ViewGroup, containerId: Int) : BaseViewHolder(parentCard), EventListener {
    private val reportsAdapter: ReportLinksAdapter

    init {
        // Despite its name this is the container ViewGroup inside parentCard; the cast throws if
        // the id is absent or not a ViewGroup.
        val context = parentCard.findViewById<View>(containerId) as ViewGroup

        // Inflated against the container for layout params but not attached; addView below
        // attaches it.
        val view = LayoutInflater.from(context.context).inflate(R.layout.widget_report_links, context, false)
        // Requires the layout's root view to be a RecyclerView.
        val recyclerView = view as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context.context)
        val items = buildReportLinks(context.context)
        val clickListener = ReportLinkClickListener(context)
        reportsAdapter = ReportLinksAdapter(items, clickListener)
        recyclerView.adapter = reportsAdapter

        (context as ViewGroup).addView(recyclerView)

        DalreTra.getAppComponent().getAnalyticsTracker().subscribe(this)
    }

    private fun buildReportLinks(context: Context): List<ReportLinksAdapter.ReportLink> {
        val user = SessionCache.getCurrentUser()
        // Branch order matters: the needsSync check wins first, giving NOT_AVAILABLE whatever the
        // subscription; otherwise a null subscription gives TRIAL, e.g. needsSync true with no
        // subscription yields TRIAL, and any subscription yields AVAILABLE.
        val premiumState = when {
            !SessionCache.needsSync() -> PremiumState.NOT_AVAILABLE
            user.subscription == null -> PremiumState.TRIAL
            else -> PremiumState.AVAILABLE
        }
        val items = listOf(
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_budget_report, context.getString(R.string.reportLinks_budget),
                        BudgetActivity.createIntent(context), premiumState
                ),
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_tag_report, context.getString(R.string.reportLinks_reportByTags),
                        TagReportActivity.createIntent(context), premiumState
                ),
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_places_report, context.getString(R.string.reportLinks_reportByPayees),

                        TagReportActivity
                                .buildIntent(context, TimelineTransactionFilter(
                                        type = TimelineTransactionFilter.Type.OUTCOME,
                                        groupBy = TimelineTransactionFilter.Group.PAYEE
                                )),
                        premiumState
                ),
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_tag_income_report, context.getString(R.string.reportLinks_reportByIncomes),

                        TagReportActivity
                                .buildIntent(context,
                                        TimelineTransactionFilter(type = TimelineTransactionFilter.Type.INCOME)),
                        premiumState
                ),
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_trend_report, context.getString(R.string.reportLinks_trendsByOutcomes),
                        TrendsActivity.createIntent(context), premiumState
                ),
                ReportLinksAdapter.ReportLink(
                        R.drawable.ic_money_flow, context.getString(R.string.reportLinks_riverFlow),
                        MoneyFlowActivity.createIntent(context), PremiumState.AVAILABLE
                )
        )
        return items
    }

    /**
     * Only ChangeSets that include a USER entry trigger a rebuild; every other change is ignored.
     * The rebuild rereads SessionCache, so subscription changes reach the rows.
     */
    override suspend fun onEvent(change: TimelineChange) {
        when (change) {
            is ChangeSet -> if (change.all.any { it.model == Model.USER }) {
                reportsAdapter.setLinks(buildReportLinks(itemView.context))
            }
        }
    }

    /**
     * Starts the link's Intent from the container view's context.
     */
    private class ReportLinkClickListener(val context: ViewGroup) : ReportLinksAdapter.ReportLinkListener {
        override fun onReportClicked(report: ReportLinksAdapter.ReportLink) {
            context.context.startActivity(report.action)
        }
    }

    /**
     * Shared with ReportLinksAdapter, which reads it in ReportLink and in its holder's tinting.
     */
    enum class PremiumState {
        AVAILABLE, TRIAL, NOT_AVAILABLE
    }
}
