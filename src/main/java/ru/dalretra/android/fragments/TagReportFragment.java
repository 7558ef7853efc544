/*
 * Shows one period's income or spending grouped by tag or payee, and lets the user change period
 * and drill into groups. A vertical pager has two pages: a bubble-chart page with a period label
 * and arrows, and a list page holding a pie-chart pager, a bar chart and the total rows. The pie
 * and bubble pagers each keep three charts, for the previous, current and next periods, and rotate
 * them after a swipe so the current one stays in the middle. LoadTask fetches reports in the
 * background in three stages and hands each to mergeReport on the UI thread, which stores it in
 * mReport by period and reloads the matching chart slot. mTag is the drill-down group; setTag and
 * the offset fields drive what every adapter reads.
 */
package ru.dalretra.android.fragments;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.adapters.ListViewAdapter;
import ru.dalretra.android.holders.BubbleChartItemViewHolder;
import ru.dalretra.android.holders.TagReportItemViewHolder;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.suggest.CustomPeriod;
import ru.dalretra.android.suggest.Month;
import ru.dalretra.android.suggest.Period;
import ru.dalretra.android.suggest.Week;
import ru.dalretra.android.suggest.Year;
import ru.dalretra.android.suggest.report.BubbleChartItem;
import ru.dalretra.android.suggest.report.Group;
import ru.dalretra.android.suggest.report.Report;
import ru.dalretra.android.suggest.report.payeereport.PayeeGroup;
import ru.dalretra.android.suggest.report.tagreport.TagGroup;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.BarChart;
import ru.dalretra.android.widget.BubbleChart;
import ru.dalretra.android.widget.Chart;
import ru.dalretra.android.widget.PieChart;
import ru.dalretra.android.widget.TextView;

/**
 * Offsets throughout are counts of periods relative to the period containing mNow: 0 is that
 * period and -1 the one before it.
 */
public class TagReportFragment extends ReportFragment {
    /**
     * Captured once at construction, so the Year, Month and Week anchors below, and every offset
     * built from them, stay fixed for the fragment's lifetime.
     */
    private final Date mNow = new Date();
    private final Year mYear = new Year(mNow);
    private final Month mMonth = new Month(mNow);
    private final Week mWeek = new Week(mNow);
    /**
     * Java runs field initialisers in textual order, so this is set before mFirstBarOffset reads
     * it further down; if that field moved above this one it would see 0 and become 1.
     */
    private final int mNumberOfPeriods = getNumberOfPeriods();
    /**
     * Set from a sticky Event in onCreate and read once in onCreateView to open the list page.
     */
    private boolean mShowPieChart;
    private TextView mNoDataLabel;
    private ListView mListView;
    private BarChart mBarChart;
    private View mBarChartContainer;
    /**
     * One adapter serves all three pie charts; it finds which one is asking by identity against
     * the mPieCharts slots (0 previous, 2 next, anything else current).
     */
    private final PieChart.Adapter mPieChartAdapter = new PieChart.Adapter() {
        public PieChart.Item[] getItems(PieChart pieChart) {
            int offset = mOffset;
            if (pieChart == mPieCharts[0])
                offset = mPrevOffset;
            else if (pieChart == mPieCharts[2])
                offset = mNextOffset;
            // Pie items come from the whole period's report, ignoring mTag, so the ring always
            // shows every top-level group; getInfo below does use mTag.
            Report periodReport = mReport != null ? mReport.get(periodWithOffset(offset)) : null;
            PieChart.Item[] items = periodReport == null ? null : periodReport.pieItems;
            // A period with no items still draws something: one full-circle item from 0 to 2π in
            // the background colour, whose null id makes the click listener in getViewPagerItem
            // ignore it.
            if (items == null || items.length == 0)
                items = new PieChart.Item[]{
                        new PieChart.Item(0, 2 * Math.PI, 0.75f, 1, ZenUtils.getColor(R.color.background), null)
                };
            else
                colorItems(items, 0, 0);
            return items;
        }

        // Recolours the item tree in place on every getItems call, so the highlight follows the
        // current mTag. Top-level items get palette colours by index; while a tag is selected,
        // every top-level item that is neither the tag nor its parent goes through
        // getAverageColor. Child j of a parent with colour C gets getDarkenedColor(C, j + 1), so
        // the second child gets factor 2.
        private void colorItems(PieChart.Item[] items, int parentColor, int level) {
            if (items != null)
                for (int j = 0; j < items.length; j++) {
                    PieChart.Item item = items[j];
                    if (level == 0) {
                        item.color = PieChart.getColor(j);
                        if (mTag != null && !mTag.id.equals(item.id) && (mTag.parent == null || !mTag.parent.id.equals(item.id)))
                            item.color = ZenUtils.getAverageColor(item.color);
                    } else
                        item.color = ZenUtils.getDarkenedColor(parentColor, j + 1);
                    colorItems(item.items, item.color, level + 1);
                }
        }

        // Builds the centre text for one pie chart. The sum and selection come from the report at
        // mTag's level, and the title always comes from the period, so an empty period still shows
        // its title with sum "0".
        public PieChart.Info getInfo(PieChart pieChart) {
            int offset = mOffset;
            if (pieChart == mPieCharts[0])
                offset = mPrevOffset;
            else if (pieChart == mPieCharts[2])
                offset = mNextOffset;
            Period period = periodWithOffset(offset);
            Report periodReport = mReport != null ? mReport.get(period, mTag) : null;
            PieChart.Info info = new PieChart.Info();
            if (periodReport == null) {
                info.selection = null;
                info.sum = "0";
            } else {
                info.sum = ZenUtils.getFormattedSum(periodReport.total, BigDecimal.TEN, true);
                if (mTag == null)
                    info.selection = null;
                else if (ZenUtils.objectEqual(mTag, mTag.parent))
                    info.selection = mTag.title + " (" + getString(R.string.report_withoutChildTags) + ")";
                else
                    info.selection = mTag.title;
            }
            info.title = getPeriodTitle(period);
            return info;
        }
    };
    /**
     * Bubble charts read the report at mTag's level, so drilling in changes the bubbles as well as
     * the list.
     */
    private final BubbleChart.Adapter mBubbleChartAdapter = new BubbleChart.Adapter() {
        public BubbleChart.ViewHolder onCreateViewHolder(BubbleChart bubbleChart, int pos) {
            return ViewHolder.getViewHolder(BubbleChartItemViewHolder.class, null, bubbleChart);
        }

        public void onBindViewHolder(BubbleChart bubbleChart, BubbleChart.ViewHolder viewHolder, final int pos, final BubbleChart.Item item) {
            BubbleChartItemViewHolder holder = (BubbleChartItemViewHolder) viewHolder;
            BubbleChartItem chartItem = (BubbleChartItem) item;
            holder.setItem(chartItem);
            // Only bubbles that carry a report can be tapped. The tap passes the bubble's position
            // as an index into getReportsSortedById with drill-down off, so it always opens the
            // transaction history.
            holder.getView().setOnClickListener(chartItem.report == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReportSelection(pos, false, false);
                }
            });
        }

        // Returns null while no report is loaded at all, but a single empty BubbleChartItem when
        // the period has no data, so a loaded empty period still draws a placeholder.
        public BubbleChart.Item[] getItems(BubbleChart bubbleChart) {
            BubbleChart.Item[] items = null;
            if (mReport != null) {
                int offset;
                if (bubbleChart == mBubbleCharts[0])
                    offset = mPrevOffset;
                else if (bubbleChart == mBubbleCharts[2])
                    offset = mNextOffset;
                else
                    offset = mOffset;
                Report periodReport = mReport.get(periodWithOffset(offset), mTag);
                items = (periodReport == null) ? null : periodReport.bubbleItems;
                if (items == null)
                    items = new BubbleChart.Item[]{new BubbleChartItem()};
            }
            return items;
        }
    };
    /**
     * List rows: 0 is the pie pager, 1 the bar chart, 2 the current level's total (or the no-data
     * label), and each row from 3 on is one child report in descending-sum order.
     */
    private final ListViewAdapter mListViewAdapter = new ListViewAdapter() {
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The two chart rows can't be selected as list items; taps inside them go to the
            // charts themselves.
            return position >= 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            Report groupsReport = mReport != null ? mReport.get(periodWithOffset(mOffset), mTag) : null;
            // The three fixed rows are always present. Children are added when a tag is selected,
            // or when the top level has groups: 4 child reports give 7 rows, and an empty top
            // level gives 3.
            return groupsReport != null && (mTag != null || groupsReport.size() != 0) ? groupsReport.size() + 3 : 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            Report groupsReport = mReport != null ? mReport.get(periodWithOffset(mOffset), mTag) : null;
            // Type 4 is the no-data label at row 2, so it never recycles into a total row.
            // Otherwise rows 0, 1 and 2 each have their own type and every child row is type 3,
            // which gives the five types below.
            return position == 2 && groupsReport == null ? 4 : Math.min(position, 3);
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                // The chart rows are built once and returned regardless of convertView, so list
                // recycling never rebuilds the pagers or the bar chart.
                if (mPieChartViewPagerAdapter.mViewPager == null)
                    mPieChartViewPagerAdapter.setViewPager((ViewPager) ZenUtils.inflateLayout(R.layout.report_list_item_pie_chart, parent));
                view = mPieChartViewPagerAdapter.mViewPager;
            } else if (position == 1) {
                if (mBarChart == null) {
                    mBarChartContainer = ZenUtils.inflateLayout(R.layout.report_list_item_bar_chart, parent);
                    mBarChart = (BarChart) mBarChartContainer.findViewById(R.id.bar_chart);
                    mBarChart.setDataSource(new BarChart.DataSource() {
                        // Chosen in prepareValues and reused by getValue and getTitle, so every
                        // bar in one reload uses the same period type.
                        private Class<? extends Period> mPeriod;

                        @Override
                        public void prepareValues() {
                            // Prefers the loaded report's grouping over the fragment filter and
                            // falls back to Month, so the bars match the data actually held in
                            // mReport.
                            mPeriod = mReport != null && mReport.filter != null ? mReport.filter.groupPeriod : null;
                            if (mPeriod == null)
                                mPeriod = Month.class;
                            if (mReport != null) {
                                BigDecimal max = BigDecimal.ZERO;
                                // Finds the largest total at mTag's level across the visible bar
                                // window, from mFirstBarOffset for mNumberOfPeriods bars, and
                                // stores it on mReport so getValue can scale against it.
                                for (int i = mFirstBarOffset; i < mFirstBarOffset + mNumberOfPeriods; i++) {
                                    Report groupsReport = mReport.get(periodWithOffset(mPeriod, i));
                                    if (groupsReport != null) {
                                        Report tagReport = groupsReport.get(mTag);
                                        if (tagReport != null && max.compareTo(tagReport.total) < 0)
                                            max = tagReport.total;
                                    }
                                }
                                mReport.tagMax = max;
                            }
                        }

                        @Override
                        public boolean isHighlighted(int item) {
                            // The bar for the period shown in the pie and bubble charts is drawn
                            // highlighted.
                            return mOffset == mFirstBarOffset + item;
                        }

                        @Override
                        public float getValue(int item) {
                            float value = 0;
                            if (mReport != null) {
                                // Bars are scaled to 0..1 against the window's maximum: totals 50,
                                // 200 and 100 give 0.25, 1.0 and 0.5. A zero or missing maximum
                                // leaves every bar at 0 instead of dividing by zero.
                                float max = mReport.tagMax == null ? 0 : mReport.tagMax.floatValue();
                                if (max != 0) {
                                    Report tagReport = mReport.get(periodWithOffset(mPeriod, mFirstBarOffset + item), mTag);
                                    if (tagReport != null) {
                                        value = tagReport.total == null ? 0 : tagReport.total.floatValue();
                                        value = value / max;
                                    }
                                }
                            }
                            return value;
                        }

                        @Override
                        public String getTitle(int item) {
                            Period period = periodWithOffset(mPeriod, mFirstBarOffset + item);
                            if (period.getClass() == Month.class) {
                                Month month = (Month) period;
                                // Month numbers are 1-based here, so month 1 shows the year
                                // instead of a month name and marks where each year starts along
                                // the axis.
                                return month.month == 1 ? String.valueOf(month.year) : ZenUtils.capitalize(ZenUtils.getMonthShortTitle(month.month - 1));
                            } else if (period.getClass() == Week.class) {
                                Week week = (Week) period;
                                // Week bars show the week's start as day.MM: day 3 of month 7
                                // gives "3.07".
                                return week.day + "." + (week.month < 10 ? "0" : "") + week.month;
                            } else if (period.getClass() == CustomPeriod.class) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(((CustomPeriod) period).getFromDate());
                                // Calendar.MONTH is 0-based, which matches the index
                                // getMonthShortTitle takes elsewhere as month - 1. Locale.US keeps
                                // the day in Western digits.
                                return String.format(Locale.US, "%d %s", calendar.get(Calendar.DAY_OF_MONTH), ZenUtils.getMonthShortTitle(calendar.get(Calendar.MONTH)));
                            } else
                                return ZenUtils.capitalize(String.valueOf(period.year));
                        }
                    });
                    // Tapping bar n moves to offset mFirstBarOffset + n: with mFirstBarOffset at
                    // -5, bar 3 selects offset -2.
                    mBarChart.setEventListener(itemNumber -> setOffset(mFirstBarOffset + itemNumber));
                    mBarChart.reloadData(false);
                }
                view = mBarChartContainer;
            } else {
                Period period = periodWithOffset(mOffset);
                Report groupsReport = mReport != null ? mReport.get(period, mTag) : null;
                if (groupsReport == null) {
                    if (mNoDataLabel == null)
                        mNoDataLabel = (TextView) ZenUtils.inflateLayout(R.layout.report_list_item_no_data, parent);
                    view = mNoDataLabel;
                } else {
                    // Row 2 and the child rows share this holder class but have different view
                    // types, so a convertView here is always a holder of the matching row kind.
                    TagReportItemViewHolder holder = ViewHolder.getViewHolder(TagReportItemViewHolder.class, convertView, parent);
                    // Row 2 shows the total of the current level, further rows show its children
                    Report report = groupsReport;
                    // Rows from 3 on index the sum-sorted children from 0, so row 3 is the largest
                    // child.
                    if (position != 2) {
                        report = groupsReport.getReportsSortedBySum().get(position - 3);
                    } else if (convertView == null)
                        holder.titleLabel.setTypeface("roboto_medium");
                    // A null group means the top-level total with no tag selected; that row is
                    // labelled Income or Outcome from the filter's direction and has no percent
                    // section.
                    final Group group = mTag == null && position == 2 ? null : (Group) report.getGroup();
                    boolean income = mFilter != null && mFilter.type.equals(MoneyObject.Direction.income);
                    if (group == null) {
                        holder.percentContainer.setVisibility(View.GONE);
                        holder.titleLabel.setText(income ? R.string.income : R.string.outcome);
                    } else {
                        holder.percentContainer.setVisibility(View.VISIBLE);
                        holder.pieView.setItem(report.pieItem, true, true, false);
                        // Inside a drilled tag, a child row with the tag's own id holds the amount
                        // booked to the tag itself, so it is labelled as the tag without its child
                        // tags.
                        if (mTag != null && mTag.id.equals(group.id) && position > 2)
                            holder.titleLabel.setText(group.title + " (" + getString(R.string.report_withoutChildTags) + ")");
                        else
                            holder.titleLabel.setText(group.title);
                    }
                    holder.valueLabel.setText(ZenUtils.getFormattedSum(report.total, BigDecimal.TEN, true) + ZenUtils.NBSP + SessionCache.getUser().getInstrument().getSymbol());
                    // A budget is used only when grouping by month. A zero budget counts as none,
                    // so the row falls back to the report's dynamics mean.
                    BigDecimal budget = mFilter.groupPeriod == Month.class ? report.getBudget() : null;
                    if (budget != null && budget.signum() == 0) budget = null;
                    double sum = report.total == null ? 0 : report.total.doubleValue();
                    double mean = budget != null ? budget.doubleValue() : report.tagDynamicsMean == null ? 0 : report.tagDynamicsMean.doubleValue();
                    holder.setMean(mean, sum, income);
                    // The holder derives its rate from mean and sum. A rate of 0 or 1 hides the
                    // detail line. Above 1 the line shows the overrun and its percent: sum 150 and
                    // mean 100 give 50 over and 100 × (150 − 100) / 100 = 50%. Below 1 it shows
                    // the amount remaining.
                    if (holder.getRate() == 0 || holder.getRate() == 1) {
                        holder.detailTextLabel.setVisibility(View.GONE);
                    } else if (holder.getRate() > 1) {
                        int title = budget != null ? R.string.report_moreThanBudget : R.string.report_moreThanMean;
                        holder.detailTextLabel.setText(ZenUtils.getString(title, ZenUtils.getFormattedSum(report.total.subtract(budget != null ? budget : report.tagDynamicsMean)), ZenUtils.getFormattedSum(new BigDecimal(100 * (sum - mean) / mean), BigDecimal.TEN, true, 1)));
                        holder.detailTextLabel.setVisibility(View.VISIBLE);
                    } else {
                        int title = budget != null ? R.string.report_lessThanBudget : R.string.report_lessThanMean;
                        holder.detailTextLabel.setText(ZenUtils.getString(title, ZenUtils.getFormattedSum((budget != null ? budget : report.tagDynamicsMean).subtract(report.total))));
                        holder.detailTextLabel.setVisibility(View.VISIBLE);
                    }
                    holder.setProgress(mProgress);
                    // The percent is measured against the whole period's total, not the current
                    // level's, so child rows inside a drilled tag show their share of all the
                    // period's money.
                    holder.setPercent(100 * sum / mReport.get(period).total.doubleValue());
                    holder.percentLabel.setClickable(true);
                    // Tapping the percent of a child row drills into it, recording mTag as its
                    // parent so back can return one level. On the total row it passes null, which
                    // returns to the top level.
                    holder.percentLabel.setOnClickListener(v -> {
                        if (group != null && position != 2)
                            group.parent = mTag;
                        setTag(position == 2 ? null : group);
                    });
                    view = holder.getView();
                }
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 2 becomes position -1, which onReportSelection reads as "the current tag
            // itself"; rows from 3 pass their index in the sum-sorted list and may drill in.
            if (position >= 2)
                onReportSelection(position - 3, true, true);
        }
    };
    /**
     * Starts the window so that its last bar is the current period: if the count were 12 it would
     * start at -11 and cover -11..0.
     */
    protected int mFirstBarOffset = -(mNumberOfPeriods - 1);
    private View mBubbleChartContainer;
    private TextView mPeriodLabel;
    protected int mOffset = 0;
    /**
     * Offsets of the periods shown in the left and right pager pages; setOffset may move them away
     * from mOffset ± 1 so a jump can animate.
     */
    protected int mPrevOffset = -1;
    protected int mNextOffset = 1;
    /**
     * Slot 0 is the previous period's chart, slot 1 the current and slot 2 the next. The pager
     * adapters rotate these arrays in place after a swipe.
     */
    private final PieChart[] mPieCharts = new PieChart[3];
    private final BubbleChart[] mBubbleCharts = new BubbleChart[3];
    private final ChartViewPagerAdapter mPieChartViewPagerAdapter = new ChartViewPagerAdapter(mPieCharts);
    private final ChartViewPagerAdapter mBubbleChartViewPagerAdapter = new ChartViewPagerAdapter(mBubbleCharts);
    /**
     * Both adapters are rotated together after either one is swiped, so the pie and bubble charts
     * always show the same three periods.
     */
    private final ChartViewPagerAdapter[] mChartViewPagerAdapters = new ChartViewPagerAdapter[]{mPieChartViewPagerAdapter, mBubbleChartViewPagerAdapter};
    protected Report mReport;
    protected Group mTag;
    /**
     * Blocks re-entry while the idle handler recentres the pager, since its own setCurrentItem
     * call can report scroll states again. It is shared by both adapters.
     */
    private boolean mSelfCalled = false;
    /**
     * Remember the last grouping period and custom range, so onFilterChanged resets the offset
     * only when one of them actually changes.
     */
    private Class mOldPeriod = Month.class;
    private CustomPeriod mOldCustomPeriod;
    /**
     * Fraction of the current period already elapsed, passed to every list row; it is 0 for any
     * other period.
     */
    private double mProgress = 0;

    public TagReportFragment() {
        super();
        mOldPeriod = Month.class;
    }

    /**
     * Called during field initialisation, before a subclass's own fields are set, so an override
     * must return its value without reading instance fields.
     */
    protected int getNumberOfPeriods() {
        return BarChart.COUNT;
    }

    /**
     * The adapters call this to build chart views lazily. The pie pager gets PieCharts and any
     * other pager gets BubbleCharts. A pie slice click drills into a payee or tag group, according
     * to the filter's grouping, and slices with no id are ignored.
     */
    protected Chart getViewPagerItem(ViewGroup viewPager) {
        View view;
        if (viewPager == mPieChartViewPagerAdapter.mViewPager) {
            PieChart pieChart = new PieChart(viewPager.getContext());
            pieChart.setAdapter(mPieChartAdapter);
            pieChart.setOnItemClickListener(new PieChart.OnItemClickListener() {
                @Override
                public void onItemClicked(PieChart pieChart, PieChart.Item item) {
                    if (item.id != null) {
                        if (mFilter.groupByPayee)
                            setTag(new PayeeGroup(item.id));
                        else
                            setTag(new TagGroup(item.id));
                    }
                }
            });
            view = pieChart;
        } else {
            BubbleChart bubbleChart = new BubbleChart(viewPager.getContext());
            bubbleChart.setAdapter(mBubbleChartAdapter);
            bubbleChart.setPadding(ZenUtils.applyDimension(16), ZenUtils.applyDimension(16), ZenUtils.applyDimension(16), ZenUtils.applyDimension(16));
            view = bubbleChart;
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return (Chart) view;
    }

    /**
     * For offset 0 the progress is the elapsed share of the period: day 15 of a 30-day month gives
     * 0.5, and weeks use the weekday divided by 7. Custom periods and other offsets get 0. The
     * list is then redrawn and the period label updated.
     */
    protected void updateChartInfoView() {
        Period period = periodWithOffset(mOffset);
        if (mOffset != 0)
            mProgress = 0;
        else if (period instanceof Week)
            mProgress = (double) ZenDate.getDayOfWeek(mNow) / 7;
        else if (period instanceof Month)
            mProgress = (double) ZenDate.getDay(mNow) / ZenDate.getDayCount(mNow);
        else if (period instanceof Year)
            mProgress = (double) ZenDate.getYearDay(mNow) / ZenDate.getYearDayCount(mNow);
        else if (period instanceof CustomPeriod)
            mProgress = 0;
        mListViewAdapter.notifyDataSetChanged();
        if (mPeriodLabel != null)
            mPeriodLabel.setText(getPeriodTitle(periodWithOffset(mOffset)));
    }

    /**
     * A position of 0 or more picks a child of the current level in the given sort order; a
     * negative position means mTag itself. When drill-down is allowed and the child has
     * sub-reports, it becomes the new tag. Otherwise a copy of the filter is narrowed to that
     * group and to the current period, and TagHistoryFragment is added to the modal frame on the
     * back stack.
     */
    protected void onReportSelection(int position, boolean isSortedBySum, boolean allowSetTag) {
        Report periodReport = mReport != null ? mReport.get(periodWithOffset(mOffset), mTag) : null;
        if (periodReport != null) {
            Report tagReport = null;
            Group group;
            if (position >= 0) {
                if (isSortedBySum)
                    tagReport = periodReport.getReportsSortedBySum().get(position);
                else
                    tagReport = periodReport.getReportsSortedById().get(position);
                group = (Group) tagReport.getGroup();
                if (allowSetTag && tagReport.size() > 0) {
                    if (mTag != null)
                        group.parent = mTag;
                    setTag(group);
                    return;
                }
            } else {
                group = mTag;
            }
            TransactionFilter filter = new TransactionFilter(mFilter);
            if (!mFilter.groupByPayee) {
                // These two fixed ids are filtered by their own id alone, without looking them up
                // as tags.
                if (group != null && (group.id.equals("00000000-0000-0000-0000-000000000000") || group.id.equals("00000000-0000-0000-0000-000000000001"))) {
                    filter.tags = new HashSet<>();
                    filter.tags.add(group.id);
                } else if (group != null) {
                    Tag tag = SessionCache.getTagById(group.id);
                    if (tag != null) {
                        HashSet<String> tags = null;
                        // A fresh tag set is built only when the filter had no tag restriction; an
                        // existing restriction is kept and only firstTags grows.
                        if (filter.tags == null || filter.tags.size() == 0)
                            tags = new HashSet<>();
                        // Child tags are included at the top level, or when the total row of a
                        // parent-less tag is opened. For a tag A with children B and C, that gives
                        // a tag set of B, C and A, and firstTags gains all three.
                        if (mTag == null || (mTag.parent == null && mTag.id.equals(tag.id) && position < 0)) {
                            HashSet<String> childIds = tag.getChildTagId();
                            if (childIds != null) {
                                if (tags != null)
                                    tags = childIds;
                                filter.firstTags.addAll(childIds);
                            }
                        }
                        filter.firstTags.add(tag.id);
                        if (tags != null) {
                            tags.add(tag.id);
                            filter.tags = tags;
                        }
                    }
                }
            } else {
                if (group != null && (group.id.equals("00000000-0000-0000-0000-000000000000") || group.id.equals("00000000-0000-0000-0000-000000000001"))) {
                    filter.payees = new HashSet<>();
                    // For those fixed ids the payee set holds null rather than the id.
                    filter.payees.add(null);
                } else if (group != null) {
                    filter.payees = new HashSet<>();
                    filter.payees.add(group.id);
                }
            }
            // The range runs from this period's start to the next period's start.
            filter.fromDate = periodWithOffset(mOffset).toDate();
            filter.toDate = periodWithOffset(mOffset + 1).toDate();
            String title = group == null ? getString(mFilter != null && mFilter.type.equals(MoneyObject.Direction.income) ? R.string.income : R.string.outcome) : group.title;
            Fragment fragment = new TagHistoryFragment(filter, title);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);
            fragmentTransaction.add(R.id.modal_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Consumes the sticky Event once and removes it so it isn't applied again. The offset is set
     * with setOffsetOnly because the charts don't exist yet and there is nothing to animate.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.screen_report));
        Event event = DalreTra.getEventBus().getStickyEvent(Event.class);
        if (event != null) {
            DalreTra.getEventBus().removeStickyEvent(Event.class);
            mFilter = event.filter;
            mShowPieChart = event.showPieChart;
            if (mReport != null)
                mReport.filter = event.filter;
            setOffsetOnly(event.offset);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.list_fragment;
    }

    /**
     * The outer vertical pager has two pages: page 0 is the bubble-chart container and page 1 the
     * list. Both are built on first use and kept in fields, so later instantiations reuse them.
     */
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.tag_report_fragment, container, false);
        VerticalViewPager viewPager = (VerticalViewPager) view.findViewById(R.id.vertical_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            public Object instantiateItem(ViewGroup container, int pos) {
                View view;
                if (pos == 0) {
                    if (mBubbleChartContainer == null) {
                        mBubbleChartContainer = ZenUtils.inflateLayout(R.layout.report_list_item_bubble_chart, container);
                        mBubbleChartViewPagerAdapter.setViewPager((ViewPager) mBubbleChartContainer.findViewById(R.id.view_pager));
                        mPeriodLabel = (TextView) mBubbleChartContainer.findViewById(R.id.period_label);
                        // The arrows move the period by one through setOffset, which animates via
                        // the pie pager.
                        mPeriodLabel.setText(getPeriodTitle(periodWithOffset(mOffset)));
                        mBubbleChartContainer.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setOffset(mOffset - 1);
                            }
                        });
                        mBubbleChartContainer.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setOffset(mOffset + 1);
                            }
                        });
                    }
                    view = mBubbleChartContainer;
                } else {
                    if (mListView == null) {
                        mListView = new ListView(container.getContext());
                        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mListView.setFadingEdgeLength(0);
                        mListView.setDivider(null);
                        mListView.setDividerHeight(0);
                        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        mListView.setScrollingCacheEnabled(false);
                        mListView.setAdapter(mListViewAdapter);
                        mListView.setOnItemClickListener(mListViewAdapter);
                    }
                    view = mListView;
                }
                // A View can have only one parent, so a reused page is detached from its old
                // container before being added to this one.
                if (view.getParent() != container) {
                    if (view.getParent() instanceof ViewGroup)
                        ((ViewGroup) view.getParent()).removeView(view);
                    container.addView(view);
                }
                return view;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public int getCount() {
                return 2;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }
        });
        // Consumed once, so returning to this view opens on the first page again.
        if (mShowPieChart) {
            mShowPieChart = false;
            viewPager.setCurrentItem(1);
        }
        return view;
    }

    public String getScreenName() {
        return "Отчеты";
    }

    /**
     * Back climbs one drill-down level through the parent chain, and clears the tag at the top
     * level. Only when no tag is selected is it passed to the base class.
     */
    public boolean onBackPressed() {
        boolean handled;
        if (mTag != null) {
            if (mTag.parent != null)
                setTag(mTag.parent);
            else
                setTag(null);
            handled = true;
        } else
            handled = super.onBackPressed();
        return handled;
    }

    protected Integer getFilterSource() {
        return TransactionFilter.SOURCE_TAG_REPORT;
    }

    protected int getFilterFragmentOptions() {
        return 78;
    }

    /**
     * Each load snapshots the offsets current at this moment; see LoadTask.
     */
    protected void updateData(boolean reload) {
        addTask(new TagReportFragment.LoadTask(reload));
    }

    /**
     * A change of grouping type, or a different custom range, moves the charts back to offset 0
     * (setOffset returns at once when already there). Any drill-down is cleared before the base
     * class runs.
     */
    protected void onFilterChanged() {
        if (mFilter != null && mFilter.groupPeriod != null) {
            if (mFilter.groupPeriod != mOldPeriod)
                setOffset(0);
            else if (mFilter.groupPeriod == CustomPeriod.class && mFilter.customPeriod != null && !mFilter.customPeriod.equals(mOldCustomPeriod))
                setOffset(0);
            mOldPeriod = mFilter.groupPeriod;
            mOldCustomPeriod = mFilter.customPeriod;
        }
        setTag(null);
        super.onFilterChanged();
    }

    protected <P extends Period> P periodWithOffset(int offset) {
        return periodWithOffset(null, offset);
    }

    /**
     * The period type is resolved from the explicit class, then the loaded report's filter, then
     * the fragment filter, with Year as the fallback. For Month with offset -2, it returns the
     * month two before the creation month. With no custom range it returns a zero-length period at
     * the current time.
     */
    @Nullable
    protected <P extends Period> P periodWithOffset(Class<P> periodClass, int offset) {
        if (periodClass == null && mReport != null && mReport.filter != null)
            periodClass = (Class<P>) mReport.filter.groupPeriod;
        if (periodClass == null && mFilter != null)
            periodClass = (Class<P>) mFilter.groupPeriod;
        if (periodClass == Week.class)
            return (P) mWeek.periodWithOffset(offset);
        else if (periodClass == Month.class)
            return (P) mMonth.periodWithOffset(offset);
        else if (periodClass == CustomPeriod.class)
            return mFilter != null && mFilter.customPeriod != null ? (P) mFilter.customPeriod.periodWithOffset(offset) : (P) new CustomPeriod(new Date(), new Date());
        else
            return (P) mYear.periodWithOffset(offset);
    }

    /**
     * Changes period by loading the target into a side slot and jumping the pie pager there
     * without animation. setCurrentItem then runs the idle handler, which rotates the charts and
     * commits the offset. For example, going from 0 to -3 sets slot 0 to -3 and reloads it; the
     * jump to page 0 then ends with offsets -4, -3 and -2.
     */
    private void setOffset(int offset) {
        if (offset == mOffset)
            return;
        if (offset < mOffset) {
            if (mPrevOffset != offset) {
                mPrevOffset = offset;
                updateChartsAtIndex(0);
            }
            mPrevOffset = offset;
            mNextOffset = mOffset + 1;
            mPieChartViewPagerAdapter.setCurrentItem(0, false);
        } else {
            if (mNextOffset != offset) {
                mNextOffset = offset;
                updateChartsAtIndex(2);
            }
            mPrevOffset = mOffset - 1;
            mNextOffset = offset;
            mPieChartViewPagerAdapter.setCurrentItem(2, false);
        }
    }

    /**
     * Places the bar window around the new offset; the example uses a count of 12. A future offset
     * of 2 starts it at -9 so bar 2 is last. Offset -3 is no lower than -(11)/2 = -5 in integer
     * division, so the window stays at -11..0. Offset -8 starts it at -13, which puts -8 near the
     * middle.
     */
    private void setOffsetOnly(int offset) {
        mOffset = offset;
        mPrevOffset = offset - 1;
        mNextOffset = offset + 1;
        if (offset > 0)
            mFirstBarOffset = offset - (mNumberOfPeriods - 1);
        else if (offset >= -(mNumberOfPeriods - 1) / 2)
            mFirstBarOffset = -(mNumberOfPeriods - 1);
        else
            mFirstBarOffset = offset - (mNumberOfPeriods - 1) / 2;
    }

    /**
     * A null period means a grouped report that covers many periods. Without replace it is merged
     * into mReport, and each of its period reports is merged again one by one; with replace it
     * becomes mReport. A single-period report is stored under its period, and the chart slot whose
     * offset matches is reloaded.
     */
    private void mergeReport(Report report, Period period, TransactionFilter filter, boolean replace) {
        if (report != null || period != null) {
            if (period == null) {
                period = (Period) report.getGroup();
            }
            if (period == null) {
                if (!replace && mReport != null) {
                    mReport.mergeReport(report);
                    for (Object group : report.getGroups()) {
                        mergeReport((Report) report.get(group), (Period) group, filter, false);
                    }
                } else
                    mReport = report;
                if (mBarChart != null)
                    mBarChart.reloadData(true);
            } else {
                int offset;
                // The offset is measured from this fragment's anchor of the same period type, so
                // it can be compared with mOffset and the side offsets.
                if (period.getClass() == Month.class)
                    offset = ((Month) period).offsetFromPeriod(mMonth);
                else if (period.getClass() == Week.class)
                    offset = ((Week) period).offsetFromPeriod(mWeek);
                else if (period.getClass() == CustomPeriod.class)
                    offset = ((CustomPeriod) period).offsetFromPeriod(mFilter.customPeriod);
                else
                    offset = ((Year) period).offsetFromPeriod(mYear);
                if (mReport == null)
                    mReport = new Report(filter, 0);
                else if (mReport.filter != null)
                    mReport.filter.groupPeriod = filter.groupPeriod;
                Report previousReport = mReport.put(period, report);
                // Charts reload only when a different report object lands under the period, so
                // merging the same object again draws nothing.
                if (previousReport == null || report != previousReport) {
                    if (offset == mOffset) {
                        updateChartsAtIndex(1);
                        updateChartInfoView();
                    } else if (offset == mNextOffset)
                        updateChartsAtIndex(2);
                    else if (offset == mPrevOffset)
                        updateChartsAtIndex(0);
                }
            }
        }
    }

    /**
     * Reloads the slot in both pagers, passing true only for the middle slot.
     */
    private void updateChartsAtIndex(int index) {
        if (mPieCharts[index] != null)
            mPieCharts[index].reloadData(index == 1);
        if (mBubbleCharts[index] != null)
            mBubbleCharts[index].reloadData(index == 1);
    }

    /**
     * Formats a period for the pie title and the period label. Months show the full name and a
     * two-digit year, so a year ending in 07 gives "'07". Weeks run from their own start day to
     * the next week's start day. Custom ranges print the month once when both ends fall in the
     * same month. The locale comes from the configuration's first locale on API 24 and later, and
     * from the older locale field below that.
     */
    private String getPeriodTitle(Period period) {
        String title;
        if (period == null)
            title = "";
        else if (period.getClass() == Month.class) {
            Month periodMonth = (Month) period;
            int year = periodMonth.year - (periodMonth.year / 100) * 100;
            title = ZenUtils.capitalize(ZenUtils.getMonthFullTitle(periodMonth.month - 1)) + " '" + (year < 10 ? "0" : "") + String.valueOf(year);
        } else if (period.getClass() == Week.class) {
            Week periodWeek = (Week) period;
            Week second = periodWeek.periodWithOffset(1);
            title = periodWeek.day + " " + ZenUtils.getMonthShortTitle(periodWeek.month - 1) + " — " + second.day + " " + ZenUtils.getMonthShortTitle(second.month - 1);
        } else if (period.getClass() == Year.class)
            title = String.valueOf(period.year);
        else if (period.getClass() == CustomPeriod.class) {
            CustomPeriod customPeriod = (CustomPeriod) period;
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(customPeriod.getFromDate());
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(customPeriod.getTillDate());
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = getResources().getConfiguration().getLocales().get(0);
            else
                locale = getResources().getConfiguration().locale;
            String startPeriod = ZenUtils.getMonthShortTitle(startCalendar.get(Calendar.MONTH));
            String endPeriod = ZenUtils.getMonthShortTitle(endCalendar.get(Calendar.MONTH));
            title = startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH) ?
                    String.format(locale, "%d—%d %s", startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.DAY_OF_MONTH), endPeriod) :
                    String.format(locale, "%d %s—%d %s", startCalendar.get(Calendar.DAY_OF_MONTH), startPeriod, endCalendar.get(Calendar.DAY_OF_MONTH), endPeriod);
        } else
            title = "";
        return title;
    }

    /**
     * A group with the same parent as mTag counts as the same selection.
     */
    private void setTag(@Nullable Group tag) {
        // Selecting the same tag again clears the selection
        mTag = ZenUtils.objectEqual(tag, mTag) && ZenUtils.objectEqual(tag == null ? null : tag.parent, mTag != null ? mTag.parent : null) ? null : tag;
        updateChartInfoView();
        if (mBarChart != null)
            mBarChart.reloadData(true);
        // The middle slot reloads first, so the visible chart updates before the side ones.
        for (int i : new int[]{1, 0, 2}) {
            updateChartsAtIndex(i);
        }
    }

    /**
     * Sticky event payload read once in onCreate: the filter to apply, the starting offset and
     * whether to open the list page.
     */
    public static class Event extends ZenFragment.Event {
        public TransactionFilter filter;
        public int offset;
        public boolean showPieChart;
    }

    /**
     * These fields shadow the fragment's own so that the whole run uses the offsets current when
     * the task was created, even if the user moves on meanwhile.
     */
    private class LoadTask extends ReportFragment.LoadTask {
        private final int mOffset;
        private final int mFirstBarOffset;

        public LoadTask(boolean reload) {
            super();
            mReload = reload;
            mFilter = TagReportFragment.this.mFilter;
            mOffset = TagReportFragment.this.mOffset;
            mFirstBarOffset = TagReportFragment.this.mFirstBarOffset;
        }

        @Override
        public void run() {
            Period periodFilter = periodWithOffset(mFilter.groupPeriod, mOffset);
            String predicate1 = ZenUtils.joinPredicates(true, TransactionFilter.getPredicateToIncludeTags(mFilter),
                    TransactionFilter.getPredicateToExcludeTags(mFilter));
            String predicate2 = ZenUtils.joinPredicates(true, TransactionFilter.getPredicateToIncludedPayees(mFilter),
                    TransactionFilter.getPredicateToExcludedPayees(mFilter));
            String p = ZenUtils.joinUids(mFilter.accounts);
            // The earliest date from Transaction.getMinDate over the filter's accounts sets how
            // many earlier periods are worth fetching.
            Date minDate = Transaction.getMinDate("incomeAccount = outcomeAccount AND (incomeAccount IN " + p + " OR outcomeAccount IN " + p + ")");
            int numberOfPeriods;
            // The depth is capped at 5 weeks, 3 months or 7 custom periods or years. A negative
            // distance and a missing date both become 1, while 0 fetches the current period alone.
            if (minDate != null) {
                if (mFilter.groupPeriod == Week.class)
                    numberOfPeriods = Math.min(mWeek.offsetFromPeriod(new Week(minDate)), 5);
                else if (mFilter.groupPeriod == Month.class)
                    numberOfPeriods = Math.min(mMonth.offsetFromPeriod(new Month(minDate)), 3);
                else if (mFilter.groupPeriod == CustomPeriod.class)
                    numberOfPeriods = Math.min(mFilter.customPeriod.offsetFromPeriod(new CustomPeriod(minDate, minDate)), 7);
                else
                    numberOfPeriods = Math.min(mYear.offsetFromPeriod(new Year(minDate)), 7);
                if (numberOfPeriods < 0)
                    numberOfPeriods = 1;
            } else
                numberOfPeriods = 1;
            Report groupedReport = new Report(mFilter, numberOfPeriods);
            // Current period first, then its neighbours, then the rest of the bar chart range
            ArrayList<Period> periods = new ArrayList<>();
            // The current period and the numberOfPeriods before it: with 3 that means relative
            // offsets 0, -1, -2 and -3.
            for (int i = 0; i < numberOfPeriods + 1; i++)
                periods.add(periodFilter.periodWithOffset(-i));
            groupedReport.fetchData(ZenUtils.joinPredicates(true, predicate1, predicate2,
                    TransactionFilter.getPredicateForPeriods(periods)));
            // Budgets and auto limits are computed only for monthly grouping.
            if (mFilter.groupPeriod == Month.class) {
                groupedReport.fetchBudget(TransactionFilter.getPredicateForPeriods(new Period[]{periodFilter}));
                groupedReport.calculateAutoLimit(periodFilter, null);
            }
            final Report periodReport = groupedReport.get(periodFilter);
            if (periodReport != null)
                periodReport.calculateItems();
            // The current period goes to the UI first, so the visible page fills before the
            // neighbours and the bars load.
            DalreTra.runOnUiThread(() -> mergeReport(periodReport, periodFilter, mFilter, mReload));
            if (!isCancelled()) {
                Period prevPeriod = periodFilter.periodWithOffset(-1);
                Period nextPeriod = periodFilter.periodWithOffset(1);
                // The previous period was fetched in the first stage, so this adds the one period
                // older than that window along with the next period.
                groupedReport.fetchData(ZenUtils.joinPredicates(true, predicate1, predicate2,
                        TransactionFilter.getPredicateForPeriods(new Period[]{prevPeriod.periodWithOffset(-numberOfPeriods), nextPeriod})));
                if (mFilter.groupPeriod == Month.class) {
                    groupedReport.fetchBudget(TransactionFilter.getPredicateForPeriods(new Period[]{prevPeriod, nextPeriod}));
                    groupedReport.calculateAutoLimit(prevPeriod, null);
                    groupedReport.calculateAutoLimit(nextPeriod, null);
                }
                final Report periodReport1 = groupedReport.get(prevPeriod);
                final Report periodReport2 = groupedReport.get(nextPeriod);
                if (periodReport1 != null)
                    periodReport1.calculateItems();
                if (periodReport2 != null)
                    periodReport2.calculateItems();
                DalreTra.runOnUiThread(() -> {
                    mergeReport(periodReport1, prevPeriod, mFilter, mReload);
                    mergeReport(periodReport2, nextPeriod, mFilter, mReload);
                });
                if (!isCancelled()) {
                    ArrayList<Period> periods2 = new ArrayList<>();
                    ArrayList<Period> periods3 = new ArrayList<>();
                    // Walks the bar window extended back by numberOfPeriods. periods2 leaves out
                    // the range the first two stages fetched, mOffset - numberOfPeriods - 1 up to
                    // mOffset + 1; with 3 and offset 0 that is -4..1. periods3 takes the bars not
                    // adjacent to the current period and collects their budgets.
                    for (int i = mFirstBarOffset - numberOfPeriods; i < mFirstBarOffset + mNumberOfPeriods; i++) {
                        Period period = periodWithOffset(mFilter.groupPeriod, i);
                        if (i > mOffset + 1 || i < mOffset - numberOfPeriods - 1)
                            periods2.add(period);
                        if (Math.abs(i - mOffset) > 1 && i >= mFirstBarOffset)
                            periods3.add(period);
                    }
                    groupedReport.fetchData(ZenUtils.joinPredicates(true, predicate1, predicate2, TransactionFilter.getPredicateForPeriods(periods2)));
                    if (mFilter.groupPeriod == Month.class)
                        groupedReport.fetchBudget(TransactionFilter.getPredicateForPeriods(periods3));
                    if (!isCancelled()) {
                        if (mFilter.groupPeriod == Month.class)
                            for (Period period : periods3)
                                groupedReport.calculateAutoLimit(period, null);
                        for (Object key : groupedReport.getGroups()) {
                            Period period = (Period) key;
                            Report symbolReport = groupedReport.get(period);
                            if (symbolReport != null) {
                                // Items for the three reports already sent to the UI aren't
                                // computed again.
                                if (symbolReport != periodReport && symbolReport != periodReport1 && symbolReport != periodReport2)
                                    symbolReport.calculateItems();
                                if (isCancelled())
                                    return;
                            }
                        }
                        // Passing a null period sends the whole grouped report through
                        // mergeReport's merge branch.
                        DalreTra.runOnUiThread(() -> mergeReport(groupedReport, null, mFilter, mReload));
                    }
                }
            }
        }
    }

    /**
     * Keeps the three pager pages fixed and moves charts between them instead: each position owns
     * a FrameLayout, and layoutView puts the chart now in that slot into it. This lets a swipe be
     * undone by rotating the charts and jumping back to the middle page.
     */
    private class ChartViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private ViewPager mViewPager;
        private FrameLayout[] mContainers = new FrameLayout[3];
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
        private final Runnable mIdleStateCallback = () -> {
            if (mScrollState != ViewPager.SCROLL_STATE_IDLE)
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        };
        private Chart[] mCharts;

        public ChartViewPagerAdapter(Chart[] charts) {
            mCharts = charts;
        }

        /**
         * Starts on the middle page, so there is one page to swipe to on each side.
         */
        public void setViewPager(ViewPager viewPager) {
            mViewPager = viewPager;
            mViewPager.setAdapter(this);
            mViewPager.setCurrentItem(1, false);
            mViewPager.addOnPageChangeListener(this);
        }

        /**
         * When nothing animates, the idle handler is called directly here instead of waiting for a
         * scroll callback, so the rotation runs straight away.
         */
        public void setCurrentItem(int item, boolean animate) {
            if (mViewPager != null) {
                int previousPosition = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(item, animate);
                if (previousPosition == item || !animate)
                    onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
        }

        /**
         * Charts are created on first layout; only the middle one reloads with true. The loop
         * removes every child other than this chart. It advances the index only past a kept child,
         * because removing a child shifts the rest down.
         */
        private View layoutView(ViewGroup container, int position) {
            View pieChart;
            if (position == 0) {
                if (mCharts[0] == null) {
                    mCharts[0] = getViewPagerItem(mViewPager);
                    mCharts[0].reloadData(false);
                }
                pieChart = (View) mCharts[0];
            } else if (position == 1) {
                if (mCharts[1] == null) {
                    mCharts[1] = getViewPagerItem(mViewPager);
                    mCharts[1].reloadData(true);
                }
                pieChart = (View) mCharts[1];
            } else {
                if (mCharts[2] == null) {
                    mCharts[2] = getViewPagerItem(mViewPager);
                    mCharts[2].reloadData(false);
                }
                pieChart = (View) mCharts[2];
            }
            FrameLayout container_ = mContainers[position];
            if (container_ == null) {
                container_ = new FrameLayout(container.getContext());
                mContainers[position] = container_;
            } else if (pieChart != null) {
                int childCount = container_.getChildCount();
                int i = 0;
                while (childCount > 0) {
                    View view = container_.getChildAt(i);
                    if (view != pieChart) {
                        container_.removeView(view);
                    } else
                        i++;
                    --childCount;
                }
            }
            if (pieChart != null) {
                // The chart may still sit in the container it had before the rotation, so it is
                // detached from there first.
                if (pieChart.getParent() != null && pieChart.getParent() != container_)
                    ((ViewGroup) pieChart.getParent()).removeView(pieChart);
                if (pieChart.getParent() == null) {
                    container_.addView(pieChart);
                }
            }
            return container_;
        }

        /**
         * Does nothing until the adapter has a pager, so rotating the bubble adapter before its
         * page exists is harmless.
         */
        private void layoutViews() {
            if (mViewPager != null)
                for (int position = 0; position < getCount(); position++) {
                    layoutView(mViewPager, position);
                }
        }

        @Override
        public void onPageScrolled(int position, float v, int offset) {
        }

        /**
         * Schedules a fallback after 700 ms that runs the idle handler if the pager hasn't
         * reported idle by then.
         */
        @Override
        public void onPageSelected(int position) {
            mScrollState = ViewPager.SCROLL_STATE_SETTLING;
            mViewPager.removeCallbacks(mIdleStateCallback);
            mViewPager.postDelayed(mIdleStateCallback, 700);
        }

        /**
         * On settling away from the middle, both adapters rotate their charts and jump back to
         * page 1. After a swipe to page 0, slots [P, C, N] become [N, P, C]: P is now in the
         * middle, and N sits in slot 0 to be reloaded for the new previous offset. The offsets
         * move by one, the bar chart and list refresh, and a new load starts.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mViewPager.removeCallbacks(mIdleStateCallback);
                if (!mSelfCalled) {
                    int currentItem = mViewPager.getCurrentItem();
                    if (currentItem != 1) {
                        mSelfCalled = true;
                        // Rotate the charts so that the selected one moves back to the middle page
                        for (ChartViewPagerAdapter adapter : mChartViewPagerAdapters) {
                            Chart temp = adapter.mCharts[1];
                            if (currentItem == 0) {
                                adapter.mCharts[1] = adapter.mCharts[0];
                                adapter.mCharts[0] = adapter.mCharts[2];
                                adapter.mCharts[2] = temp;
                            } else if (currentItem == 2) {
                                adapter.mCharts[1] = adapter.mCharts[2];
                                adapter.mCharts[2] = adapter.mCharts[0];
                                adapter.mCharts[0] = temp;
                            }
                            adapter.layoutViews();
                        }
                        mViewPager.setCurrentItem(1, false);
                        mSelfCalled = false;
                        if (currentItem == 0) {
                            setOffsetOnly(mPrevOffset);
                            updateChartsAtIndex(0);
                        } else {
                            setOffsetOnly(mNextOffset);
                            updateChartsAtIndex(2);
                        }
                        updateChartInfoView();
                        if (mBarChart != null)
                            mBarChart.reloadData(true);
                        updateData(false);
                    }
                }
            }
        }

        /**
         * A layoutView container can still be attached elsewhere after a rotation, so it is
         * detached before being added to the pager.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutView(container, position);
            if (view.getParent() != container) {
                if (view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return 3;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
