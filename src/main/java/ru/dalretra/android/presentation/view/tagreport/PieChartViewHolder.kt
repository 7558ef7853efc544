/*
 * Shows a dashboard pie chart and opens the full tag report when the row, the chart or a slice is
 * tapped. The chart's adapter reads the title and slices fields whenever the chart asks for them.
 * reloadData fills those fields from the first non-null report state and then updates the chart
 * and the title view. Each reloadData call builds its own view model and coroutine scope on the
 * main dispatcher.
 */
package ru.dalretra.android.presentation.view.tagreport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.widget.PieChart
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.report.widget.ReportWidgetInteractor
import ru.dalretra.mobile.presentation.presenter.report.widget.ReportWidgetViewModel
import localization.Scheduler
import app.viewholder.BaseViewHolder

class PieChartViewHolder(parent: ViewGroup, @IdRes layoutRes: Int) : BaseViewHolder(parent) {
    private val titleView: TextView
    private val pieChart: PieChart

    private var title = ""
    private var slices = emptyArray<PieChart.Slice>()

    init {
        val rowView = parent.findViewById<ViewGroup>(layoutRes)
        // With attachToRoot set to true, inflate returns the container itself, so the row click
        // listener and the view lookups work on that container.
        val view = LayoutInflater.from(rowView.context).inflate(R.layout.list_item_dashboard_tag_report, rowView, true) as ViewGroup
        view.setOnClickListener { v -> onRowClick(v) }
        titleView = view.findViewById(R.id.tvTitle)

        pieChart = view.findViewById(R.id.pie_chart)
        pieChart.setShowLegend(true)
        pieChart.setOnClickListener { v -> onChartClick(v) }
        pieChart.setOnItemClickListener { chart, slice -> onSliceSelected(chart, slice) }
        // Center text and slices are built from the current fields on every call, so they reflect
        // whatever reloadData stored last. Before that, the title is empty and there are no
        // slices.
        pieChart.setAdapter(object : PieChart.ChartAdapter() {
            override fun createCenterText(chart: PieChart): PieChart.CenterText? {
                val centerText = PieChart.CenterText()
                centerText.topLabel = ""
                centerText.mainLabel = title
                centerText.bottomLabel = ""
                return centerText
            }

            override fun createSlices(chart: PieChart): Array<PieChart.Slice> {
                return slices
            }
        })
    }

    private fun onRowClick(v: View) {
        openTagReport()
    }

    private fun onChartClick(v: View) {
        openTagReport()
    }

    private fun onSliceSelected(view: PieChart, slice: PieChart.Slice) {
        openTagReport()
    }

    /**
     * All three click handlers end here. The saved state is preset to a filter over the user's
     * active accounts, outgoing money only, with pie chart mode on, and it is loaded before the
     * fragment is requested.
     */
    private fun openTagReport() {
        val savedState = TagReportFragment.ReportSavedState()
        savedState.filter = TransactionFilter()
        savedState.filter!!.addActiveAccountsForUser()
        savedState.filter!!.direction = MoneyObject.Direction.outcome
        savedState.pieChartMode = true
        savedState.load()
        // With no activity, the saved state is still loaded, but no fragment is shown.
        val activity: MainActivity? = getActivity()
        activity?.showFragment(TagReportFragment::class.java, null)
    }

    fun reloadData() {
        // This scope is cancelled once the first state is drawn, which ends the collection; the
        // view model is given the same scope, so its work ends then too.
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        val viewModel = ReportWidgetViewModel(
                locale = ZenUtils.getDefaultLocale(),
                scheduler = Scheduler.getLocalizedStrings(),
                reportColorScheme = ReportColorScheme(),
                coroutineScope = coroutineScope,
                rowCollapseThreshold = 0.75,
                interactor = ReportWidgetInteractor(
                        repository = DalreTra.getAppComponent().getPluginRepository(),
                        backgroundContext = Dispatchers.Default
                )
        )
        coroutineScope.launch {
            viewModel.load()
            viewModel.state.collect {
                // Only the first non-null state is shown, then collecting stops
                if (it != null) {
                    title = it.title
                    // Each report item becomes one slice through PieChartItemMapper. Both fields
                    // are set before onToggled, so the adapter reads the new data.
                    slices = it.items.map { PieChartItemMapper.toChartItem(it, pieChart.context) }.toTypedArray()
                    pieChart.onToggled(false)
                    // The title view shows the total, while the report title goes to the chart's
                    // center label.
                    titleView.text = it.total
                    titleView.requestLayout()
                    coroutineScope.cancel()
                }
            }
        }
    }
}
