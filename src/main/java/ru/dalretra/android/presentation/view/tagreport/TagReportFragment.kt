/*
 * Shows a report screen whose content comes from a ReportViewModel, and turns the screen's
 * TransactionFilter into a ReportFilter with a period, a type, a grouping and optional ID sets. A
 * vertical pager has two pages: the bubble-chart page and a list whose first two rows hold the pie
 * pager and the bar chart, followed by report rows. Each horizontal chart pager has three slots
 * with slot 1 as the visible one. When a side slot settles, the charts in every pager rotate, the
 * pager snaps back to slot 1 and the view model is told which side was reached. The chart adapters
 * read the latest state each time and use a chart's slot index to choose which data it shows.
 */
package ru.dalretra.android.presentation.view.tagreport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import range.DateRange
import app.calendar.ForecastSummary
import app.calendar.ForecastTotals
import colors.resolve
import localization.Scheduler
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.adapters.ItemClickAdapter
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.widget.BarChart
import ru.dalretra.android.widget.BubbleChart
import ru.dalretra.android.widget.OnToggleListener
import ru.dalretra.android.widget.PieChart
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.report.ReportInteractor
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.domain.period.YearPeriod
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.presentation.presenter.report.ReportViewModel
import ru.dalretra.mobile.presentation.presenter.report.ReportViewState
import app.screens.TransactionFilterFragment
import app.viewholder.BaseViewHolder2

class TagReportFragment : TransactionFilterFragment() {
    /**
     * Gives each pie chart its centre text and slices from the current state. The chart's position
     * in pieCharts chooses which chart data the state returns.
     */
    private val pieChartListener: PieChart.ChartAdapter = object : PieChart.ChartAdapter() {
        override fun createCenterText(pieChart: PieChart): PieChart.CenterText {
            val state = viewModel.getState().value
            // A chart that is not in the array gets index 1, the visible middle slot. This covers
            // a chart that is not yet stored in its slot.
            val chartIndex = pieCharts.indexOf(pieChart).let { if (it < 0) 1 else it }
            val data = state.getPieChartData(chartIndex)
            return PieChart.CenterText().apply {
                topLabel = data.periodTitle
                mainLabel = data.sum
                bottomLabel = data.selection
            }
        }

        override fun createSlices(pieChart: PieChart): Array<PieChart.Slice> {
            val state = viewModel.getState().value
            val chartIndex = pieCharts.indexOf(pieChart).let { if (it < 0) 1 else it }
            val data = state.getPieChartData(chartIndex)
            // requireContext throws if the fragment is not attached, so the chart may only ask for
            // slices while the fragment is attached.
            return data.items.map {
                PieChartItemMapper.toChartItem(it, requireContext())
            }.toTypedArray<PieChart.Slice>()
        }
    }

    /**
     * Gives the bubble charts their views and their bubbles. There is only one holder type, which
     * matches the viewType 0 set in getBubbles.
     */
    private val bubbleChartListener: BubbleChart.BubbleAdapter = object : BubbleChart.BubbleAdapter {
        override fun createViewHolder(bubbleChart: BubbleChart, viewType: Int): BubbleChart.ViewHolder {
            return BaseViewHolder2.getViewHolder(BubbleChartItemViewHolder::class.java, null, bubbleChart) as BubbleChart.ViewHolder
        }

        override fun bindViewHolder(bubbleChart: BubbleChart, bubbleChartItemViewHolder: BubbleChart.ViewHolder, i: Int, bubble: BubbleChart.Bubble) {
            val tagReportViewHolder = bubbleChartItemViewHolder as BubbleChartItemViewHolder
            val tagReportItem = bubble as TagReportItem
            tagReportViewHolder.bind(tagReportItem)
            // The listener is reset on every bind, so a recycled holder never keeps the click of
            // an earlier bubble. A bubble with no id is left unclickable.
            tagReportViewHolder.view.setOnClickListener(if (tagReportItem.id == null) null else View.OnClickListener { viewModel.openTransactionList(tagReportItem.id) })
        }

        override fun getBubbles(bubbleChart: BubbleChart): Array<BubbleChart.Bubble> {
            val state = viewModel.getState().value
            // The same slot rule as the pie charts applies: a chart that is not found reads slot
            // 1's rows.
            val index = bubbleCharts.indexOf(bubbleChart).let { if (it < 0) 1 else it }
            return state.getRowsOf(index).map { item ->
                TagReportItem().apply {
                    id = item.id
                    viewType = 0
                    value = item.weight
                    name = item.title
                    color = item.color.resolve(requireContext())
                    subtitle = item.value
                    tagId = item.icon
                }
            }.toTypedArray<BubbleChart.Bubble>()
        }
    }

    /**
     * Runs a three-page ViewPager over a slot array that the fragment owns and this adapter writes
     * into. Charts are created lazily into those slots and wrapped in FrameLayouts per position,
     * so a chart can move to another position by changing its parent. The pager is held at
     * position 1 so that neighbours exist on both sides.
     */
    internal inner class ChartPagerAdapter(private val charts: Array<OnToggleListener?>) : PagerAdapter(), ViewPager.OnPageChangeListener {
        var pager: ViewPager? = null
            private set
        private var scrollState = 0
        /**
         * There is one wrapper per position, kept for the adapter's lifetime. destroyItem only
         * detaches it, so the next instantiateItem reuses the wrapper.
         */
        private val layouts = arrayOfNulls<FrameLayout>(3)

        // Forces the idle state if the pager never reported it after a page selection
        private val resetRunnable = Runnable {
            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
            }
        }

        /**
         * Runs createPageView again for every position after the slots rotate, so each wrapper
         * then holds the chart that is now in its slot.
         */
        private fun refreshPages() {
            val pager = this.pager ?: return
            val count = count
            for (position in 0 until count) {
                createPageView(pager, position)
            }
        }

        /**
         * Returns the wrapper for a position and makes sure it holds exactly the chart currently
         * in that slot, creating the chart first if the slot is empty. Positions above 1 all map
         * to slot 2.
         */
        private fun createPageView(container: ViewGroup, position: Int): View {
            val view: View? = when (position) {
                0 -> {
                    if (charts[0] == null) {
                        // createChart picks pie or bubble by comparing this adapter's pager with
                        // piePager.pager, so attachPager must have run before any page is built.
                        charts[0] = createChart(pager)
                        val chart = charts[0]
                        // Only a chart first created in slot 1 is passed true. Side slots get
                        // false.
                        chart!!.onToggled(false)
                    }
                    this.charts[0] as View?
                }
                1 -> {
                    if (charts[1] == null) {
                        charts[1] = createChart(pager)
                        val chart = charts[1]
                        chart!!.onToggled(true)
                    }
                    this.charts[1] as View?
                }
                else -> {
                    if (charts[2] == null) {
                        charts[2] = createChart(pager)
                        val chart = charts[2]
                        chart!!.onToggled(false)
                    }
                    this.charts[2] as View?
                }
            }
            // The removal loop passes over the children once. index moves forward only when it
            // keeps a child, because a removal shifts the later children down. For example, with
            // the children [A, view, B], A is removed at index 0, view is kept, and B is then
            // removed at index 1.
            var layout = layouts[position]
            if (layout == null) {
                layout = FrameLayout(container.context)
                layouts[position] = layout
            } else if (view != null) { // clear old chart references
                var index = 0
                var remaining = layout.childCount
                while (remaining > 0) {
                    val child = layout.getChildAt(index)
                    if (child == view) {
                        index++
                    } else {
                        layout.removeView(child)
                    }
                    remaining--
                }
            }
            if (view != null) {
                // After a rotation the chart may still sit in another position's wrapper, so it is
                // detached from there before being added here. A chart already in this wrapper is
                // left alone.
                if (view.parent != null && view.parent !== layout) {
                    (view.parent as ViewGroup).removeView(view)
                }
                if (view.parent == null) {
                    layout.addView(view)
                }
            }
            // The wrapper is returned, not the chart, so instantiateItem and isViewFromObject work
            // with wrappers.
            return layout
        }

        /**
         * The rotation runs from the idle callback. When there is no animated move, whether
         * because the page is unchanged or animation is off, that handler is called directly
         * rather than waiting for the pager.
         */
        fun setCurrentPage(page: Int, animate: Boolean) {
            val pager = this.pager ?: return
            val currentPage = pager.currentItem
            pager.setCurrentItem(page, animate)
            if (currentPage == page || !animate) {
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
            }
        }

        /**
         * The pager is stored before the adapter is set so that page creation can pass it to
         * createChart. The jump to position 1 happens before this adapter is registered as a
         * listener, so that jump causes no page callbacks here.
         */
        fun attachPager(pager: ViewPager) {
            this.pager = pager
            pager.adapter = this
            pager.setCurrentItem(1, false)
            pager.addOnPageChangeListener(this)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // do nothing
        }

        /**
         * Does the rotation once scrolling stops on a side page. Charts [A, B, C] that settle on
         * page 0 become [C, A, B], which puts A in the middle with B to its right. Settling on
         * page 2 gives [B, C, A]. Every adapter in pagers is rotated, so the pie and bubble charts
         * stay in step. Each pager then jumps back to 1 without animation, and only after that
         * does onPageSettled receive 0 or 2.
         */
        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                return
            }
            val pager = pager!!
            // The pager view is used as the handler, so removeCallbacks cancels the runnable that
            // onPageSelected posted on it.
            val handler = pager
            handler.removeCallbacks(resetRunnable)
            // reordering is a fragment-wide flag. The setCurrentItem(1) below can fire this
            // handler again for either pager, and this check stops a second rotation while one is
            // in progress.
            if (reordering) {
                return
            }
            val currentPage = pager.currentItem
            if (currentPage != 1) {
                reordering = true
                for (set in pagers) {
                    val tmp = set.charts[1]
                    when (currentPage) {
                        0 -> {
                            set.charts[1] = set.charts[0]
                            set.charts[0] = set.charts[2]
                            set.charts[2] = tmp
                        }
                        2 -> {
                            set.charts[1] = set.charts[2]
                            set.charts[2] = set.charts[0]
                            set.charts[0] = tmp
                        }
                    }
                    set.refreshPages()
                }
                pager.setCurrentItem(1, false)
                reordering = false
                viewModel.onPageSettled(currentPage)
            }
        }

        /**
         * Every selection marks the pager as settling and restarts a 700 ms fallback. If the pager
         * reports idle first, that report cancels the fallback.
         */
        override fun onPageSelected(position: Int) {
            scrollState = ViewPager.SCROLL_STATE_SETTLING
            val handler = pager!!
            handler.removeCallbacks(resetRunnable)
            handler.postDelayed(resetRunnable, 700)
        }

        /**
         * Only the wrapper is detached. The chart stays in its slot and the wrapper stays in
         * layouts.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return 3
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Reuses the cached wrapper and takes it from any other parent before adding it to the
         * pager.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = createPageView(container, position)
            if (view.parent !== container) {
                if (view.parent is ViewGroup) {
                    val parentViewGroup = view.parent as ViewGroup
                    parentViewGroup.removeView(view)
                }
                container.addView(view)
            }
            return view
        }
    }

    /**
     * Holds the values read from the sticky event in onCreate: a starting filter, a period offset,
     * and whether the screen starts in pie mode.
     */
    class ReportSavedState : BaseZenFragment.Arguments() {
        var filter: TransactionFilter? = null
        var tabIndex = 0
        var pieChartMode = false
    }

    lateinit var viewModel: ReportViewModel
    internal var listView: ListView? = null
    internal var noDataView: TextView? = null
    internal var periodLabel: TextView? = null
    internal var barChartContainer: View? = null
    internal var barChart: BarChart? = null
    internal var bubbleChartContainer: View? = null
    /**
     * The same array object is passed to piePager, which fills it through the
     * Array<OnToggleListener?> cast. The runtime array is still PieChart[], so only PieChart
     * instances can be stored in it.
     */
    internal val pieCharts = arrayOfNulls<PieChart>(3)
    @Suppress("UNCHECKED_CAST")
    internal val piePager = ChartPagerAdapter(pieCharts as Array<OnToggleListener?>)
    internal val bubbleCharts = arrayOfNulls<BubbleChart>(3)
    @Suppress("UNCHECKED_CAST")
    internal val bubblePager = ChartPagerAdapter(bubbleCharts as Array<OnToggleListener?>)
    /**
     * The adapters that are rotated together in onPageScrollStateChanged.
     */
    internal val pagers = arrayOf(piePager, bubblePager)
    internal var reordering = false
    /**
     * List layout: position 0 is the pie pager, position 1 is the bar chart, and from position 2
     * on there are report rows or one no-data row.
     */
    internal val mListViewAdapter: ItemClickAdapter = object : ItemClickAdapter() {
        override fun getViewTypeCount(): Int {
            return 5
        }

        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        // The two chart rows at positions 0 and 1 cannot be clicked.
        override fun isEnabled(position: Int): Boolean {
            return position >= 2
        }

        override fun getCount(): Int {
            // Null rows give only the two chart rows. Empty rows add one no-data row, for 3. Five
            // rows give 2 + 5 = 7.
            val rows = viewModel.getState().value.rows
            return if (rows != null) {
                if (rows.isNotEmpty()) {
                    2 + rows.size
                } else {
                    3
                }
            } else {
                2
            }
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getItemViewType(position: Int): Int {
            // Types 0 and 1 are the charts and type 4 is the no-data row. Report rows get type 2
            // at position 2 and type 3 from position 3 on, which makes the five types reported
            // above.
            return if (position == 2 && viewModel.getState().value.rows?.isEmpty() == true) {
                4
            } else {
                position.coerceAtMost(3)
            }
        }

        // Both chart rows are made once, cached in fields and returned whatever convertView is.
        // Only report rows use view holders.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return when (position) {
                0 -> {
                    if (piePager.pager == null) {
                        val view = ZenUtils.inflateLayout(R.layout.report_list_item_pie_chart, parent)
                        piePager.attachPager(view as ViewPager)
                    }
                    piePager.pager
                }
                1 -> {
                    if (barChart == null) {
                        barChartContainer = ZenUtils.inflateLayout(R.layout.report_list_item_bar_chart, parent)
                        barChart = barChartContainer!!.findViewById<View>(R.id.bar_chart) as BarChart
                        barChart!!.setDataSource(BarChartDataAdapter(this@TagReportFragment))
                        barChart!!.setEventListener { offset: Int -> viewModel.moveByOffset(offset) }
                        barChart!!.isActivated = false
                    }
                    barChartContainer
                }
                else -> {
                    // This branch is reached only when getCount is above 2, which needs rows to be
                    // non-null.
                    val rows = viewModel.getState().value.rows!!
                    if (rows.isEmpty()) {
                        if (noDataView == null) {
                            noDataView = ZenUtils.inflateLayout(R.layout.report_list_item_no_data, parent) as TextView
                        }
                        noDataView
                    } else {
                        // Report rows are offset by the two chart rows.
                        val row = rows[position - 2]
                        val viewHolder = BaseViewHolder2.getViewHolder(TagReportRowViewHolder::class.java, convertView, parent) as TagReportRowViewHolder
                        viewHolder.bind(row, TagReportFragmentMListViewAdapterGetViewClosure1x3(this@TagReportFragment, row))
                        viewHolder.view
                    }
                }
            }!!
        }

        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val rows = viewModel.getState().value.rows ?: return
            // Clicks on the chart rows and on the no-data row are ignored.
            if (position < 2 || rows.isEmpty()) {
                return
            }
            val row = rows[position - 2]
            viewModel.selectCategory(row.category)
        }
    }

    /**
     * Builds a ReportFilter from the screen filter. A null filter is replaced by a new one limited
     * to active accounts. The period type follows the filter's groupPeriodClass, and the other
     * fields copy the direction, the debt flag and the ID sets.
     */
    private fun buildReportFilter(transactionFilter: TransactionFilter?): ReportFilter {
        val platformFilter = transactionFilter ?: TransactionFilter().apply {
            addActiveAccounts()
        }

        val platformDate = PlatformDate()
        val systemGroupPeriod = platformFilter.groupPeriodClass

        val period: Period = when (systemGroupPeriod) {
            ForecastTotals::class.java -> YearPeriod(platformDate)
            // Weeks start on Monday, as the dashboard's cards count them.
            ForecastSummary::class.java -> WeekPeriod(platformDate, Calendar.MONDAY)
            DateRange::class.java -> {
                val dateRange = platformFilter.filterObject!!
                val startDate = PlatformDate(dateRange.start!!)

                // The +1 makes the length count both the start date and the end date.
                val duration = PlatformDate(dateRange.end!!).daysBetween(startDate) + 1
                val estimate = Period(startDate, duration)

                val month = MonthPeriod(
                    estimate.year,
                    estimate.month,
                    estimate.day
                )

                // If moving the range forward one step lands on the same date as moving a month
                // period from the same start forward one month, the range is treated as a month.
                // Otherwise the fixed-length range is kept.
                val nextEstimate = estimate.shift(1)
                val nextMonth = month.shift(1)
                if (nextEstimate.year == nextMonth.year && nextEstimate.month == nextMonth.month && nextEstimate.day == nextMonth.day) {
                    month
                } else {
                    estimate
                }
            }

            else -> {
                // By default the period is the month containing today, counted from the user's
                // chosen start day of the month.
                val cycleDay = SessionCache.getCurrentUser().monthStartDay.toInt()
                MonthPeriod(platformDate, cycleDay)
            }
        }

        // Any direction other than income, null included, gives OUTCOME.
        val type = if (platformFilter.direction == MoneyObject.Direction.income) {
            ReportFilter.Type.INCOME
        } else {
            ReportFilter.Type.OUTCOME
        }

        // Only an includeDebt of exactly true groups by payee. Null or false groups by tag.
        val group = if (platformFilter.includeDebt == true) {
            TimelineTransactionFilter.Group.PAYEE
        } else {
            TimelineTransactionFilter.Group.TAG
        }

        return ReportFilter(
            period,
            type,
            group,
            // Передаем ID счетов, тегов и получателей из платформенного фильтра
            (platformFilter.accountIds as Set<String>).takeIf { it.isNotEmpty() },
            (platformFilter.tags as Set<String>).takeIf { it.isNotEmpty() },
            (platformFilter.excludeTags as Set<String>).takeIf { it.isNotEmpty() },
            (platformFilter.payees as Set<String>).takeIf { it.isNotEmpty() },
            (platformFilter.excludedPayees as Set<String>).takeIf { it.isNotEmpty() }
        )
    }

    /**
     * Makes a chart for the given pager. The chart is a pie chart only if the container is
     * piePager.pager, and it is a bubble chart otherwise. Pie slice clicks toggle that category in
     * the view model. The layout params make the chart fill its FrameLayout wrapper.
     */
    internal fun createChart(container: ViewGroup?): OnToggleListener {
        val os: View
        val chart: OnToggleListener = when (container) {
            piePager.pager -> {
                PieChart(container!!.context).also {
                    os = it
                    it.setAdapter(pieChartListener)
                    it.setOnItemClickListener { _, slice -> viewModel.toggleCategory(slice.id) }
                }
            }
            else -> {
                BubbleChart(container!!.context).also {
                    os = it
                    it.setAdapter(bubbleChartListener)
                    os.setPaddingRelative(ZenUtils.dpToPx(16f), ZenUtils.dpToPx(16f), ZenUtils.dpToPx(16f), ZenUtils.dpToPx(16f))
                }
            }
        }
        os.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return chart
    }

    /**
     * The view model calls this when it navigates. The work runs in lifecycleScope, so it is
     * cancelled when the fragment's lifecycle ends.
     */
    internal fun onReportSelection(mode: TransactionListMode.Report, title: String) {
        lifecycleScope.launch(block = TagReportFragmentOnReportSelectionClosure(title, this, mode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(resources.getString(R.string.screen_report))
        // The sticky event is removed once it has been read, so a later instance of this screen
        // does not start from the same arguments.
        val filterArguments = DalreTra.getEventBus().getStickyEvent(ReportSavedState::class.java) as ReportSavedState?
        if (filterArguments != null) {
            DalreTra.getEventBus().removeStickyEvent(ReportSavedState::class.java)
            filter = filterArguments.filter
        }

        // Creating the interactor
        val reportInteractor = ReportInteractor(
            DalreTra.getAppComponent().getPluginRepository(),
            DalreTra.getAppComponent().getAnalyticsTracker(),
            Dispatchers.Default,
            PlatformDate()
        )

        // Creating the ViewModel with a lambda for navigation
        viewModel = ReportViewModel(
            ZenUtils.getDefaultLocale().let { Locale2(it.language, it.country) },
            Scheduler.getLocalizedStrings(),
            ReportColorScheme(),
            PlatformDate(),
            lifecycleScope,
            BarChart.barCount,
            0.75,
            reportInteractor
        ) { transactionListMode: TransactionListMode.Report, title: String ->
            onReportSelection(transactionListMode, title)
        }
        // The interactor and the view model refer to each other, so the interactor's output can
        // only be set once the view model exists.
        reportInteractor.output = viewModel

        // Setting view model mode and filter
        viewModel.setModeAndFilter(
            if (filterArguments?.pieChartMode ?: false)
                ReportViewState.Mode.PIE_CHART
            else
                ReportViewState.Mode.BUBBLE_CHART,
            // tabIndex holds the "offset" extra: the periods between the current one and the one shown first.
            buildReportFilter(filterArguments?.filter).let { it.copy(period = it.period.shift(filterArguments?.tabIndex ?: 0)) }
        )

        lifecycleScope.launch {
            // Collects state for as long as lifecycleScope lives, passing each state to the
            // collector.
            viewModel.getState().collect(ReportStateCollector(this@TagReportFragment))
        }
    }

    override fun getAnalyticsScreen(): String {
        return "Отчеты"
    }

    /**
     * Builds the vertical pager. Page 0 is the bubble-chart container and page 1 is the list. Both
     * views are cached in fields, so recreating a page reuses them and only moves them to the new
     * parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tag_report_fragment, container, false)
        val pager = view.findViewById<View>(R.id.vertical_view_pager) as VerticalViewPager
        pager.adapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return 2
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page: View = when (position) {
                    0 -> {
                        if (bubbleChartContainer == null) {
                            bubbleChartContainer = ZenUtils.inflateLayout(R.layout.report_list_item_bubble_chart, container)
                            // The bubble pager is attached here, so bubble charts are created only
                            // once this page is first built.
                            bubblePager.attachPager(bubbleChartContainer!!.findViewById<View>(R.id.view_pager) as ViewPager)
                            periodLabel = bubbleChartContainer!!.findViewById<View>(R.id.period_label) as TextView
                            // The label starts from the title in the current state.
                            periodLabel?.text = viewModel.getState().value.title
                            bubbleChartContainer!!.findViewById<View>(R.id.left_button).setOnClickListener(View.OnClickListener { viewModel.moveLeft() })
                            bubbleChartContainer!!.findViewById<View>(R.id.right_button).setOnClickListener(View.OnClickListener { viewModel.moveRight() })
                        }
                        bubbleChartContainer
                    }
                    else -> {
                        if (listView == null) {
                            listView = ListView(container.context)
                            listView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            listView!!.setFadingEdgeLength(0)
                            listView!!.divider = null
                            listView!!.dividerHeight = 0
                            listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                            listView!!.isScrollingCacheEnabled = false
                            listView!!.adapter = mListViewAdapter
                            listView!!.onItemClickListener = mListViewAdapter
                        }
                        listView
                    }
                }!!
                if (page.parent !== container) {
                    if (page.parent is ViewGroup) {
                        (page.parent as ViewGroup).removeView(page)
                    }
                    container.addView(page)
                }
                return page
            }
        }
        pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // do nothing
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Runs on every scroll-state change, dragging included, and sets the mode from
                // whichever page is current at that moment.
                viewModel.setMode(if (pager.currentItem == 0) ReportViewState.Mode.BUBBLE_CHART else ReportViewState.Mode.PIE_CHART)
            }

            override fun onPageSelected(position: Int) {
                // do nothing
            }
        })
        // Pie mode starts on the list page, because that is where the pie pager is placed.
        if (viewModel.getState().value.mode == ReportViewState.Mode.PIE_CHART) {
            pager.currentItem = 1
        }
        return view
    }

    override fun isBackHandled(): Boolean {
        // The view model handles back first. Only if it declines does the base class get the
        // event.
        val handled = viewModel.onBackPressed()
        return handled || super.isBackHandled()
    }

    override fun getRequestCode(): Int {
        return 78
    }

    override fun getFilterListId(): Int {
        return TransactionFilter.SOURCE_TAG_REPORT
    }

    /**
     * Rebuilds the report filter from the current screen filter without the starting tabIndex
     * offset, then gives it to the view model.
     */
    override fun refreshFilter() {
        val newFilter = buildReportFilter(this.filter)
        viewModel.setFilter(newFilter)
    }
}
