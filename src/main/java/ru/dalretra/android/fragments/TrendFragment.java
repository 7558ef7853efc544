/*
 * Shows the monthly sums of the filtered transactions as a horizontally scrolling bar chart, for
 * outcome, income, net income or balance, with a linear trend over the last few months.
 * BarChartAdapter.reloadData queues a LoadTask that reads transactions month by month into a
 * nested Report, then derives net income and balance per month; its onPostExecute stores that
 * Report in mReport and refreshes the bars and the trend panel. As older months scroll into view,
 * getReport queues more LoadTasks for them, and addTask merges or drops overlapping ones.
 * mMinValue and mMaxValue, taken from the visible months, scale both the zero line and every bar.
 */
package ru.dalretra.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.suggest.Month;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

/**
 * Relies on ReportFragment for mFilter, mDefaultFilter and the task queue, overriding its init,
 * addTask, updateData and getFilterSource hooks.
 */
public class TrendFragment extends ReportFragment {
    /**
     * Group keys inside each month's Report; the type picker's index is stored straight into
     * mGroup, so picker order must follow these values.
     */
    private static final Integer GROUP_OUTCOME = 0;
    private static final Integer GROUP_INCOME = GROUP_OUTCOME + 1;
    private static final Integer GROUP_NET_INCOME = GROUP_INCOME + 1;
    private static final Integer GROUP_BALANCE = GROUP_NET_INCOME + 1;
    /**
     * Holds each month's balance change from its transactions; its value of 10 lies outside the
     * picker's 0 to 3 range.
     */
    private static final Integer GROUP_BALANCE_DELTA = GROUP_BALANCE + 7;
    /**
     * Longest trend window in months; reloadData also loads at least this many past months so any
     * window has data.
     */
    private static final int MAX_TREND_PERIOD = 12;
    private RecyclerView mBarChart;
    private TextView mMonthPercentLabel;
    private TextView mTotalPercentLabel;
    private TextView mMeanLabel;
    private TextView mPeriodLabel;
    private View mTrendContainer;
    private View mSeparator;
    /**
     * Bounds of the current group's sums over the visible months; null means not yet computed,
     * which lets updateValues take new bounds instead of keeping old ones.
     */
    private BigDecimal mMaxValue;
    private BigDecimal mMinValue;
    /**
     * Loaded data, keyed first by Month and then by group number; replaced on each full reload.
     */
    private Report mReport;
    private Integer mGroup = GROUP_OUTCOME;
    /**
     * Number of past months getTrend uses: 2, 3, 6 or 12.
     */
    private int mTrendPeriod = 2;
    private BarChartAdapter mBarChartAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.screen_trends));
        mBarChartAdapter = new BarChartAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trend_fragment, container, false);
        View barChartContainer = root.findViewById(R.id.bar_chart_container);
        mSeparator = barChartContainer.findViewById(R.id.separator);
        mBarChart = (RecyclerView) barChartContainer.findViewById(R.id.bar_chart);
        // Reverse layout puts position 0, the newest month, at the right edge, so scrolling
        // reveals older months.
        mBarChart.setLayoutManager(new LinearLayoutManager(getLastActivity(), LinearLayoutManager.HORIZONTAL, true));
        mBarChart.setAdapter(mBarChartAdapter);
        mBarChart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Rescales the bars only once scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    TrendFragment.this.updateData(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        ViewGroup.LayoutParams barChartLayoutParams = barChartContainer.getLayoutParams();
        barChartLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The chart is exactly one bar high; the bar height is derived from the screen width.
        barChartLayoutParams.height = BarChartItemViewHolder.getItemHeight();
        barChartContainer.setLayoutParams(barChartLayoutParams);

        Spinner typePicker = (Spinner) root.findViewById(R.id.type_picker);
        typePicker.setEventListener(new Spinner.EventListener() {
            @Override
            public void onClick(View spinner) {
            }

            @Override
            public void onItemSelected(Spinner spinner, int index) {
                // Clearing both bounds is needed: updateValues keeps old bounds when the visible
                // months have no data yet and old bounds exist, which would scale the new group
                // with the old group's range.
                if (mGroup != index) {
                    mGroup = index;
                    mMinValue = null;
                    mMaxValue = null;
                    updateData(false);
                    // Recomputed from the loaded mReport without reloading; with no report yet
                    // getTrend gives null and the panel hides.
                    setTrend(getTrend(mReport, mGroup, mTrendPeriod));
                }
            }
        });

        mTrendContainer = root.findViewById(R.id.trend_container);
        // Stays hidden until setTrend gets a trend.
        mTrendContainer.setVisibility(View.GONE);
        mMonthPercentLabel = (TextView) mTrendContainer.findViewById(R.id.month_percent_label);
        mTotalPercentLabel = (TextView) mTrendContainer.findViewById(R.id.total_percent_label);
        mMeanLabel = (TextView) mTrendContainer.findViewById(R.id.mean_label);
        mPeriodLabel = (TextView) mTrendContainer.findViewById(R.id.period_label);
        Spinner periodPicker = (Spinner) mTrendContainer.findViewById(R.id.period_picker);

        periodPicker.setEventListener(new Spinner.EventListener() {
            @Override
            public void onClick(View spinner) {
            }

            @Override
            public void onItemSelected(Spinner spinner, int index) {
                // Index 0 gives 2 months, 1 gives 3, 2 gives 6, and any other index gives
                // MAX_TREND_PERIOD.
                int trendPeriod = index == 0 ? 2 : index == 1 ? 3 : index == 2 ? 6 : MAX_TREND_PERIOD;
                if (mTrendPeriod != trendPeriod) {
                    mTrendPeriod = trendPeriod;
                    setTrend(getTrend(mReport, mGroup, mTrendPeriod));
                }
            }
        });

        return root;
    }

    @Override
    protected void init() {
        super.init();
        // Both directions are loaded so income and outcome come from one pass over the
        // transactions.
        mDefaultFilter.type = MoneyObject.Direction.any;
    }

    @Override
    public String getScreenName() {
        return "Тренды";
    }

    /**
     * For a non-reload task, the queue keeps its first task plus at most one pending task: a new
     * task covered by the first one is dropped, otherwise every task after the first is removed
     * and its range merged into the new one. Example: first task Jan–Mar, pending Apr–May, new
     * Jun–Jul gives the first task plus one task Apr–Jul. A reload task cancels the first task and
     * empties the queue.
     */
    @Override
    protected List<ReportFragment.LoadTask> addTask(ReportFragment.LoadTask task, List<ReportFragment.LoadTask> queue) {
        if (queue != null && !task.mReload) {
            if (queue.size() > 0) {
                LoadTask prevTask = (LoadTask) queue.get(0);
                LoadTask currTask = (LoadTask) task;
                // Covered means the first task's range contains the new one: its start is not
                // later and its end not earlier.
                if (prevTask.mFromMonth.compareTo(currTask.mFromMonth) <= 0 &&
                        prevTask.mTillMonth.compareTo(currTask.mTillMonth) >= 0) {
                    task = null;
                } else if (queue.size() > 1) {
                    // Start empty and widen with each removed task's range before it is combined
                    // with the new task's own range.
                    Month fromMonth = null;
                    Month tillMonth = null;
                    for (int i = queue.size() - 1; i >= 1; i--) {
                        prevTask = (LoadTask) queue.get(i);
                        fromMonth = ZenUtils.min(fromMonth, prevTask.mFromMonth);
                        tillMonth = ZenUtils.max(tillMonth, prevTask.mTillMonth);
                        queue.remove(i);
                    }
                    currTask.mFromMonth = ZenUtils.min(fromMonth, currTask.mFromMonth);
                    currTask.mTillMonth = ZenUtils.max(tillMonth, currTask.mTillMonth);
                }
            }
        } else {
            // A reload, or a task arriving with no queue yet.
            if (queue == null) {
                queue = new ArrayList<>();
            } else if (queue.size() > 0) {
                // Only the first task is cancelled; the rest are dropped with clear.
                queue.get(0).cancel();
                queue.clear();
            }
        }
        if (task != null)
            queue.add(task);
        return queue;
    }

    @Override
    protected void updateData(boolean reload) {
        if (mReport == null) {
            // With nothing loaded, equal non-zero bounds place the zero line at mid-height.
            mBarChartAdapter.setValues(0.5, 0.5);
        }

        if (reload) {
            mBarChart.scrollToPosition(0);
            mBarChartAdapter.reloadData(null);
        } else {
            mBarChartAdapter.updateValues();
            mBarChartAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Integer getFilterSource() {
        return TransactionFilter.SOURCE_TREND;
    }

    /**
     * Fits a least-squares line to the group's sums over the `period` months before the report's
     * latest month, that month itself left out. x counts only months that have a Report (0, 1,
     * 2...), so gaps are skipped. k is the slope and c the value at the first month; percent is
     * 100·k/|c| per month and totalPercent covers the window's n−1 steps. Example: 100, 120, 140
     * give meanX 1, meanY 120, tx 2, ty 40, k 20, c 100, so +20% per month and +40% in total.
     */
    private Trend getTrend(Report report, Integer group, int period) {
        Trend trend = null;
        if (report != null && group != null && period != 0) {
            double meanX = 0;
            double meanY = 0;
            double dn = 0;
            double firstValue = 0;
            for (int i = period; i > 0; i--) {
                Month month = report.getTillMonth().periodWithOffset(-i);
                Report monthReport = report.get(month, group);
                if (monthReport != null) {
                    double value = monthReport.getSum() != null ? monthReport.getSum().doubleValue() : 0;
                    if (firstValue == 0 && value != 0)
                        firstValue = value;
                    meanX += dn;
                    meanY += value;
                    dn++;
                }
            }
            // No month in the window has data, so the result stays null and setTrend hides the
            // panel.
            if (dn == 0)
                return trend;
            meanX /= dn;
            meanY /= dn;
            double tx = 0;
            double ty = 0;
            // x is counted again from 0 so the second pass uses the same x values as the first.
            dn = 0;
            for (int i = period; i > 0; i--) {
                Month month = report.getTillMonth().periodWithOffset(-i);
                Report monthReport = report.get(month, group);
                if (monthReport != null) {
                    double value = monthReport.getSum() != null ? monthReport.getSum().doubleValue() : 0;
                    ty += value * (dn - meanX);
                    tx += (dn - meanX) * (dn - meanX);
                    dn++;
                }
            }
            // With a single month, tx is 0, so k is taken as 0.
            double k = tx != 0 ? ty / tx : 0;
            double c = meanY - k * meanX;

            trend = new Trend();
            // A percent needs a non-zero base c; a flat line with c zero counts as 0%. Otherwise
            // percent stays null and both labels show the no-data text.
            if (c != 0 || k == 0) {
                double percent = c == 0 ? 0 : 100 * k / Math.abs(c);
                trend.percent = new BigDecimal(percent);
                trend.totalPercent = new BigDecimal(percent * (dn - 1));
            }
            trend.mean = new BigDecimal(meanY);
            trend.k = k;
            trend.c = c;
            // Label runs from the window's first to its last month; one is subtracted from the
            // month number, as onBindViewHolder also does.
            trend.period = "("
                    + ZenUtils.capitalize(ZenUtils.getMonthShortTitle(report.getTillMonth().periodWithOffset(-period).month - 1))
                    + "—"
                    + ZenUtils.capitalize(ZenUtils.getMonthShortTitle(report.getTillMonth().periodWithOffset(-1).month - 1))
                    + ")";
        }
        return trend;
    }

    private void setTrend(Trend trend) {
        if (trend == null) {
            mTrendContainer.setVisibility(View.GONE);
        } else {
            mMeanLabel.setText(ZenUtils.getFormattedSum(trend.mean));
            if (trend.percent != null) {
                mMonthPercentLabel
                        .setText((trend.percent.signum() > 0 ? "+" : "")
                                + ZenUtils.getFormattedSum(trend.percent) + "%");
                mTotalPercentLabel
                        .setText((trend.totalPercent.signum() > 0 ? "+" : "")
                                + ZenUtils.getFormattedSum(trend.totalPercent) + "%");
            } else {
                mMonthPercentLabel.setText(R.string.trend_noData);
                mTotalPercentLabel.setText(R.string.trend_noData);
            }
            mPeriodLabel.setText(trend.period);
            mTrendContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nested report: the top level maps Month to a month Report, which maps group numbers to leaf
     * Reports holding total and max. Methods are synchronized because LoadTasks fill it while the
     * adapter reads it.
     */
    public static class Report extends ru.dalretra.android.suggest.Report {
        private volatile Long mInstrumentId;
        private volatile Month mCurrMonth;
        private Month mFromMonth;
        private Month mTillMonth;

        public synchronized Month getFromMonth() {
            return mFromMonth;
        }

        public synchronized void setFromMonth(Month fromMonth) {
            // Only moves the start earlier: the earlier of the stored and given month is kept.
            mFromMonth = ZenUtils.min(mFromMonth, fromMonth);
        }

        public synchronized Month getTillMonth() {
            return mTillMonth;
        }

        public synchronized BigDecimal getSum() {
            return total;
        }

        public Long getInstrumentId() {
            // Double-checked lazy init through the volatile field; the user's currency is fixed on
            // first use for this Report.
            if (mInstrumentId == null) {
                synchronized (this) {
                    if (mInstrumentId == null)
                        mInstrumentId = Profile.getUser().currency;
                }
            }
            return mInstrumentId;
        }

        public Month getCurrMonth() {
            if (mCurrMonth == null) {
                synchronized (this) {
                    if (mCurrMonth == null) {
                        // Fixed on first use, so one Report keeps one notion of the current month
                        // for all its processing.
                        mCurrMonth = new Month(new Date());
                    }
                }
            }
            return mCurrMonth;
        }

        @Override
        public synchronized <T extends ru.dalretra.android.suggest.Report> T put(Object k, T report) {
            // Only Month keys widen the range; the Integer group keys of nested Reports leave it
            // alone.
            if (k != null && k.getClass() == Month.class) {
                Month month = (Month) k;
                mFromMonth = ZenUtils.min(mFromMonth, month);
                mTillMonth = ZenUtils.max(mTillMonth, month);
            }
            return super.put(k, report);
        }

        @Override
        public synchronized <T extends ru.dalretra.android.suggest.Report> T get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized <T extends ru.dalretra.android.suggest.Report> T get(Object... keys) {
            return super.get(keys);
        }

        /**
         * Adds sum to the group's child Report, creating it with a zero total first; null counts
         * as zero. max keeps the largest single amount added. Example: adding 50 then 30 gives
         * total 80 and max 50.
         */
        public synchronized Report put(Object group, BigDecimal sum) {
            if (sum == null)
                sum = BigDecimal.ZERO;
            Report report = get(group);
            if (report == null) {
                report = new Report();
                report.total = BigDecimal.ZERO;
                put(group, report);
            }
            // The child is also locked because its own synchronized methods guard total with its
            // own monitor.
            synchronized (report) {
                report.total = report.total.add(sum);
            }
            if (report.max == null || report.max.compareTo(sum) < 0)
                report.max = sum;

            return report;
        }

    }

    /**
     * Balance at the end of the month before the one this report covers: that month's closing
     * balance minus its own change. Example: March closing 1000 with a March change of +200 gives
     * 800 for February. Returns null without a balance group.
     */
    private static BigDecimal getBalance(Report mReport) {
        Report reportS = mReport.get(GROUP_BALANCE);
        Report reportD = mReport.get(GROUP_BALANCE_DELTA);
        BigDecimal sum = null;
        if (reportS != null && reportS.getSum() != null) {
            sum = reportS.getSum();
            if (reportD != null && reportD.getSum() != null)
                sum = sum.subtract(reportD.getSum());
        }
        return sum;
    }

    /**
     * Sums the current balances of the filter's accounts, or of all profile accounts when the
     * filter names none; unknown account ids are skipped.
     */
    private static BigDecimal getBalance(TransactionFilter filter, Long instrumentId) {
        Set<String> accounts = filter != null && filter.accounts != null && filter.accounts.size() > 0
                ? filter.accounts
                : Profile.accounts.keySet();
        BigDecimal sum = BigDecimal.ZERO;
        for (String account : accounts) {
            Account a = Profile.getAccount(account);
            if (a != null) {
                sum = sum.add(a.getBalance(instrumentId));
            }
        }
        return sum;
    }

    /**
     * One load of a month range into mReport; with a null report it builds a fresh one, otherwise
     * it extends the given one.
     */
    private class LoadTask extends ReportFragment.LoadTask {
        final Report mReport;
        final Long mInstrumentId;
        Month mTillMonth;
        Month mFromMonth;
        /**
         * Months to query, built from mFromMonth up to mTillMonth with the end month excluded.
         */
        Set<Month> mMonths;

        public LoadTask(Report report, TransactionFilter filter, Month fromMonth, Month tillMonth) {
            super();
            mReport = report != null ? report : new Report();
            mFilter = filter;
            mFromMonth = fromMonth;
            mTillMonth = tillMonth;
            mInstrumentId = mReport.getInstrumentId();
        }

        /**
         * Reads the range's transactions newest first into a local report, summing per month the
         * balance change and the income and outcome parts. Because rows come in date order, a
         * change of month means the previous month is complete, and processMonth then derives its
         * net income and balance and copies it into mReport. Any exception, including a missing
         * balance, ends the load and is reported.
         */
        @Override
        public void run() {
            if (mMonths == null) {
                mMonths = Collections.synchronizedSet(new HashSet<Month>());
                Month month = mFromMonth;
                while (month.compareTo(mTillMonth) < 0) {
                    mMonths.add(month);
                    month = month.periodWithOffset(1);
                }
            }

            String where = ZenUtils.joinPredicates(true, TransactionFilter.getPredicateForPeriods(mMonths), TransactionFilter.getPredicateToIncludeTags(mFilter), TransactionFilter.getPredicateToExcludeTags(mFilter));
            String query = "SELECT " +
                    "income, incomeAccount, outcome, outcomeAccount, date FROM `transaction` WHERE state IS NULL AND " +
                    where + "ORDER BY date DESC";

            Cursor cursor = null;
            Transaction tm;
            Report report = new Report();
            try {
                cursor = WorkWithDataBase.getDb().rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    // Two-slot output of getSum: slot 0 is added and slot 1 subtracted when
                    // building the balance change.
                    BigDecimal[] balanceDelta = new BigDecimal[2];
                    tm = new Transaction();
                    Month lastMonth = null;
                    do {
                        // Checked per row, so a cancelled load stops early, leaving only the
                        // months already processed in mReport.
                        if (isCancelled())
                            return;

                        tm.income = ObjectTable.readCursor(BigDecimal.class, cursor, 0);
                        tm.incomeAccount = ObjectTable.readCursor(String.class, cursor, 1);
                        tm.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 2);
                        tm.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
                        tm.date = ObjectTable.readCursor(Date.class, cursor, 4);

                        Month currMonth = new Month(tm.date);
                        Report value = report.get(currMonth);
                        if (value == null) {
                            value = new Report();
                            report.put(currMonth, value);
                        }

                        // The same row is summed twice with strictAccounts set differently: the
                        // first result feeds the balance change, the second the income and outcome
                        // groups.
                        mFilter.strictAccounts = true;
                        tm.getSum(mInstrumentId, mFilter, balanceDelta);
                        if (balanceDelta[0] != null) {
                            value.put(GROUP_BALANCE_DELTA, balanceDelta[0]);
                        }
                        if (balanceDelta[1] != null) {
                            value.put(GROUP_BALANCE_DELTA, balanceDelta[1].negate());
                        }
                        mFilter.strictAccounts = false;

                        tm.getSum(mInstrumentId, mFilter, balanceDelta);

                        if (balanceDelta[0] != null) {
                            value.put(GROUP_INCOME, balanceDelta[0]);
                        }
                        if (balanceDelta[1] != null) {
                            value.put(GROUP_OUTCOME, balanceDelta[1]);
                        }
                        // lastMonth tracks which month's rows are being read, so processMonth can
                        // run when it changes.
                        if (lastMonth == null)
                            lastMonth = currMonth;
                        if (!ZenUtils.objectEqual(lastMonth, currMonth)) {
                            processMonth(lastMonth, report);
                            lastMonth = currMonth;
                        }
                    } while (cursor.moveToNext());
                }
                // Finishes the months left unprocessed, from the oldest one read down to the start
                // of the range.
                processMonth(mFromMonth, report);
            } catch (Exception e) {
                DalreTra.reportError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Hook called after each month is stored in mReport, with the value that mReport.put
         * returned.
         */
        protected void onMonthProcessed(Month month, Report old) {
        }

        /**
         * Processes every month from just below the nearest later month that already has net
         * income (or the range end) down to `month`, newest first. Example: rows for June then
         * April, range Mar–Jul: at the first April row, June is processed; the final call with
         * March finds June done and processes May, April and March. Each month gets zero income or
         * outcome where missing, net income as income minus outcome, and a balance. Months from
         * the current one on take live account balances; earlier months derive from the next
         * month's report.
         */
        private void processMonth(Month month, Report report) throws Exception {
            Month modifiedMonth = month;
            do {
                modifiedMonth = modifiedMonth.periodWithOffset(1);
            } while (modifiedMonth.offsetFromPeriod(mTillMonth) < 0
                    && report.get(modifiedMonth, GROUP_NET_INCOME) == null);
            // Never starts past the range end.
            modifiedMonth = ZenUtils.min(modifiedMonth, mTillMonth);
            Report currMonthReport = report.get(modifiedMonth);
            if (currMonthReport == null)
                currMonthReport = mReport.get(modifiedMonth);
            BigDecimal sum;
            do {
                modifiedMonth = modifiedMonth.periodWithOffset(-1);
                Report value = report.get(modifiedMonth);
                if (value == null) {
                    value = new Report();
                    report.put(modifiedMonth, value);
                }

                Report incomeReport = value.get(GROUP_INCOME);
                Report outcomeReport = value.get(GROUP_OUTCOME);

                if (incomeReport != null && incomeReport.getSum() != null) {
                    sum = incomeReport.getSum();
                } else {
                    sum = BigDecimal.ZERO;
                    if (incomeReport == null) {
                        value.put(GROUP_INCOME, BigDecimal.ZERO);
                    }
                }
                if (outcomeReport != null && outcomeReport.getSum() != null) {
                    sum = sum.subtract(outcomeReport.getSum());
                } else if (outcomeReport == null) {
                    value.put(GROUP_OUTCOME, BigDecimal.ZERO);
                }
                value.put(GROUP_NET_INCOME, sum);

                if (modifiedMonth.compareTo(mReport.getCurrMonth()) >= 0) {
                    sum = getBalance(mFilter, mInstrumentId);
                } else if (currMonthReport != null)
                    sum = getBalance(currMonthReport);
                else
                    sum = null;
                if (sum == null)
                    throw new Exception("Null balance sum");
                value.put(GROUP_BALANCE, sum);

                // The month just processed becomes the source for the balance of the month before
                // it.
                currMonthReport = value;

                onMonthProcessed(modifiedMonth, mReport.put(modifiedMonth, value));
            } while (modifiedMonth.compareTo(month) > 0);
        }
    }

    /**
     * Result of getTrend; percent and totalPercent are null when the base value makes a percentage
     * impossible.
     */
    private static class Trend {
        public BigDecimal percent;
        public BigDecimal totalPercent;
        public BigDecimal mean;
        public String period;
        public double k;
        public double c;
    }

    /**
     * Position 0 is mEndMonth and position p is p months before it; stable ids are the month's
     * integer value.
     */
    private class BarChartAdapter extends RecyclerView.Adapter<BarChartItemViewHolder> {
        private Month mStartMonth;
        private Month mEndMonth;

        public BarChartAdapter() {
            setHasStableIds(true);
        }

        /**
         * Takes the min and max sum of the current group over the visible positions, or over the
         * first screenful when the layout has no visible items yet (a negative position). The
         * bounds are then widened to include zero so the zero line stays in range. Example: sums
         * 200, 500 and −100 give setValues(500, −100).
         */
        public void updateValues() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mBarChart.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int numberOfVisibleItems = lastVisiblePosition - firstVisiblePosition + 1;

            if (firstVisiblePosition < 0) {
                firstVisiblePosition = 0;
                numberOfVisibleItems = BarChartItemViewHolder.getNumberOfItemsAtScreen();
            }

            BigDecimal maxValue = null;
            BigDecimal minValue = null;

            for (int i = firstVisiblePosition; i < Math.min(firstVisiblePosition + numberOfVisibleItems, getItemCount()); i++) {
                Month month = getMonth(i);
                Report report = getReport(month);

                if (report == null)
                    continue;

                maxValue = ZenUtils.max(maxValue, report.getSum());
                minValue = ZenUtils.min(minValue, report.getSum());
            }

            if (maxValue == null && minValue == null && mMaxValue != null && mMinValue != null) {
                // No data for the visible items yet; keep the previous bounds
                return;
            }

            mMaxValue = maxValue;
            mMinValue = minValue;

            setValues(mMaxValue != null ? Math.max(0, mMaxValue.doubleValue()) : 0, mMinValue != null ? Math.min(0, mMinValue.doubleValue()) : 0);
        }

        /**
         * Places the zero line at max/(max−min) of the chart height from the top. Example: 500 and
         * −100 with a 600 px chart give y 500. When signs differ, the line keeps MIN_HEIGHT from
         * both edges; near either edge it snaps flush, otherwise it is centred on y by half its
         * thickness, then shifted below the top margin.
         */
        public void setValues(double maxValue, double minValue) {
            int dotRadius = ZenUtils.applyDimension(2);
            int trendChartHeight = BarChartItemViewHolder.getItemHeight()
                    - BarChartItemViewHolder.TOP_MARGIN
                    - BarChartItemViewHolder.BOTTOM_MARGIN;
            int y;
            if (maxValue == minValue) {
                double height;
                // Equal bounds of zero put the line at the bottom; equal non-zero bounds put it at
                // mid-height.
                if (maxValue == 0)
                    height = 1;
                else
                    height = 0.5;
                y = (int) Math.round(height * trendChartHeight);
            } else {
                y = (int) Math.round(maxValue / (maxValue - minValue) * trendChartHeight);
            }
            if (maxValue * minValue < 0) {
                y = Math.min(trendChartHeight - BarChartItemViewHolder.MIN_HEIGHT,
                        Math.max(BarChartItemViewHolder.MIN_HEIGHT, y));
            }
            if (y < dotRadius)
                y = 0;
            else if (y > trendChartHeight - dotRadius)
                y = trendChartHeight - dotRadius;
            else
                y = y - dotRadius / 2;

            y += BarChartItemViewHolder.TOP_MARGIN;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSeparator.getLayoutParams();
            // Relayout only when the position actually changes.
            if (layoutParams.topMargin != y) {
                layoutParams.topMargin = y;
                layoutParams.height = dotRadius;
                mSeparator.requestLayout();
            }
        }

        /**
         * Snapshots the filter, group and period first, since the user may change them while the
         * load runs in the background.
         */
        public void reloadData(final Runnable runnable) {
            final TransactionFilter filter = new TransactionFilter(mFilter);
            final Integer group = mGroup;
            final int trendPeriod = mTrendPeriod;
            DalreTra.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Date minDate = Transaction.getMinDate(null);
                    final Month tillMonth = new Month(new Date());
                    // The chart starts at the earlier of the first transaction's month and one
                    // screenful before the current month.
                    final Month fromMonth = ZenUtils.min(minDate != null ? new Month(minDate) : null, tillMonth.periodWithOffset(-BarChartItemViewHolder.getNumberOfItemsAtScreen() + 1));
                    // Loads at least a screenful or MAX_TREND_PERIOD months back, up to and
                    // including the current month, since the end month is exclusive.
                    TrendFragment.this.addTask(new LoadTask(null, filter, tillMonth.periodWithOffset(-Math.max(BarChartItemViewHolder.getNumberOfItemsAtScreen(), TrendFragment.MAX_TREND_PERIOD)), tillMonth.periodWithOffset(1)) {
                        private Trend mTrend;

                        @Override
                        public void run() {
                            super.run();
                            if (isCancelled())
                                return;
                            // The trend is computed on the worker thread with the snapshotted
                            // group and period.
                            mTrend = TrendFragment.this.getTrend(mReport, group, trendPeriod);
                        }

                        @Override
                        protected void onPostExecute() {
                            final TrendFragment fragment = TrendFragment.this;
                            // A result for a filter that has since changed is discarded.
                            if (isCancelled() || !fragment.mFilter.equals(mFilter))
                                return;

                            fragment.mReport = mReport;
                            fragment.mMinValue = null;
                            fragment.mMaxValue = null;

                            // If the group or period changed during the load, the precomputed
                            // trend is stale and is recomputed on the UI thread.
                            if (fragment.mGroup.equals(group) && fragment.mTrendPeriod == trendPeriod) {
                                fragment.setTrend(mTrend);
                            } else {
                                fragment.setTrend(TrendFragment.this.getTrend(mReport, mGroup, mTrendPeriod));
                            }

                            mStartMonth = fromMonth;
                            mEndMonth = tillMonth;
                            updateValues();
                            notifyDataSetChanged();
                            if (runnable != null)
                                runnable.run();
                        }
                    });
                }
            });
        }

        @Override
        public BarChartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BarChartItemViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(BarChartItemViewHolder holder, int position) {
            Month month = getMonth(position);
            if (month.month == 1) {
                holder.monthLabel.setText(String.valueOf(month.year));
            } else {
                holder.monthLabel.setText(ZenUtils.capitalize(ZenUtils.getMonthShortTitle(month.month - 1)));
            }

            Report report = getReport(month);
            if (report != null) {
                holder.setData(mMaxValue, mMinValue, report.getSum());
                holder.setHidden(false);
            } else {
                holder.setHidden(true);
            }
        }

        @Override
        public int getItemCount() {
            // Inclusive count of months from mStartMonth to mEndMonth; zero before the first load
            // completes.
            return mStartMonth != null && mEndMonth != null ? mEndMonth.offsetFromPeriod(mStartMonth) + 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            return mEndMonth.periodWithOffset(-position).intValue();
        }

        private int getPosition(Month month) {
            // Months after mEndMonth clamp to position 0.
            return Math.max(0, mEndMonth.offsetFromPeriod(month));
        }

        private Month getMonth(int position) {
            return mEndMonth.periodWithOffset(-position);
        }

        /**
         * Returns the group's Report for the month, or null while it is not loaded. A month before
         * the loaded start triggers a load of [month, start), and setFromMonth moves the start
         * first so binding the same month again queues nothing. The load notifies a bar whenever
         * its group sum changes, and rescales once at the end if the chart is idle.
         */
        private Report getReport(final Month month) {
            Report total = mReport != null ? mReport.get(month) : null;
            final Month fromMonth = mReport != null ? mReport.getFromMonth() : null;
            if (total == null && fromMonth != null && fromMonth.compareTo(month) > 0) {
                mReport.setFromMonth(month);
                final Integer group = mGroup;
                TrendFragment.this.addTask(new LoadTask(mReport, new TransactionFilter(mFilter), month, fromMonth) {
                    private boolean mChanged;

                    @Override
                    protected void onMonthProcessed(final Month month, final Report old) {
                        Report newReport = mReport.get(month);
                        if (newReport != null)
                            newReport = newReport.get(group);
                        Report oldReport = old != null ? old.get(group) : null;
                        BigDecimal oldSum = oldReport != null ? oldReport.getSum() : null;
                        BigDecimal newSum = newReport != null ? newReport.getSum() : null;
                        if (!ZenUtils.objectEqual(oldSum, newSum)) {
                            mChanged = true;
                            DalreTra.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No rebind before the first bounds exist; updateValues
                                    // supplies them later.
                                    if (mMinValue != null && mMaxValue != null) {
                                        notifyItemChanged(getPosition(month));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    protected void onPostExecute() {
                        if (mBarChart.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && mChanged) {
                            updateData(false);
                        }
                    }
                });
            }

            if (total != null)
                return total.get(mGroup);
            else
                return null;
        }
    }

    /**
     * Bar size is derived from the screen: width in dp / 40, floored, bars per screen, and the bar
     * is six times as tall as it is wide. Example: 1080 px at density 3 is 360 dp, so 9 bars of
     * 120 px width and 720 px height. The values are cached in statics after the first call.
     */
    private static class BarChartItemViewHolder extends RecyclerView.ViewHolder {
        private static final int HEIGHT_FACTOR = 6;
        private static final int MIN_WIDTH_DP = 40;
        private static volatile int sNumberOfItemsAtScreen = 0;
        private static int sItemWidth = 0;
        public static final int TOP_MARGIN = ZenUtils.applyDimension(28);
        public static final int BOTTOM_MARGIN = ZenUtils.applyDimension(32);
        public static final int MIN_HEIGHT = ZenUtils.applyDimension(2);
        public TextView monthLabel;
        public TextView sumLabel;
        public View greenView;
        public View greenViewSeparator;
        public View redView;
        public View redViewSeparator;

        public static int getNumberOfItemsAtScreen() {
            if (sNumberOfItemsAtScreen == 0) {
                DisplayMetrics metrics = ZenUtils.getCurrentContext().getResources().getDisplayMetrics();
                sNumberOfItemsAtScreen = (int) Math.floor(metrics.widthPixels / metrics.density / MIN_WIDTH_DP);
            }
            return sNumberOfItemsAtScreen;
        }

        public static int getItemWidth() {
            if (sItemWidth == 0) {
                DisplayMetrics metrics = ZenUtils.getCurrentContext().getResources().getDisplayMetrics();
                sItemWidth = metrics.widthPixels / getNumberOfItemsAtScreen();
            }
            return sItemWidth;
        }

        public static int getItemHeight() {
            return getItemWidth() * HEIGHT_FACTOR;
        }

        public BarChartItemViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.trend_item, parent));
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = getItemWidth();
            layoutParams.height = getItemHeight();
            itemView.setLayoutParams(layoutParams);
            itemView.setTag(R.string.view_holder, this);
            monthLabel = (TextView) itemView.findViewById(R.id.month);
            sumLabel = (TextView) itemView.findViewById(R.id.sum_label);
            greenView = itemView.findViewById(R.id.green_view);
            greenViewSeparator = itemView.findViewById(R.id.green_view_separator);
            redView = itemView.findViewById(R.id.red_view);
            redViewSeparator = itemView.findViewById(R.id.red_view_separator);
        }

        /**
         * Draws one bar in the same scale as the zero line: heights use chartHeight/(max−min), and
         * the separators fill the rest so zero lines up across bars. Example: 600 px chart, max
         * 500, min −100, sum 200 gives a factor of 1, a green bar of 200, a red separator of 100
         * and a green separator of 300, so zero sits 500 px down as in setValues.
         */
        public void setData(BigDecimal maxValue, BigDecimal minValue, BigDecimal sumValue) {
            double sum = sumValue != null ? sumValue.doubleValue() : 0;
            double max = maxValue != null ? Math.max(0, maxValue.doubleValue()) : 0;
            double min = minValue != null ? Math.min(0, minValue.doubleValue()) : 0;
            double abs = Math.max(Math.abs(max), Math.abs(min));
            double scaledSum = sum;
            double factor;
            int factorIndex = 0, fundamentalIndex = 0;
            // factorIndex counts the thousands steps of the larger bound, so every label uses the
            // chart's unit.
            while (abs > 1000) {
                abs /= 1000;
                factorIndex++;
            }
            // Example: max 2,500,000 gives factorIndex 2, and a sum of 350,000 becomes 350 and
            // then 0.35 with index 2, shown in millions instead of as 350K.
            while (Math.abs(scaledSum) > 1000 || (Math.abs(scaledSum) > 100 && fundamentalIndex == factorIndex - 1)) {
                scaledSum /= 1000;
                fundamentalIndex++;
            }

            // Clamped so a bar never passes the chart bounds.
            sum = Math.max(Math.min(sumValue != null ? sumValue.doubleValue() : 0, max), min);

            int chartHeight = getItemHeight() - TOP_MARGIN - BOTTOM_MARGIN;
            factor = chartHeight / (max - min);

            int value = 0;

            // Any non-zero sum gets at least MIN_HEIGHT so it stays visible.
            if (sum != 0)
                value = Math.max(MIN_HEIGHT, (int) (Math.abs(sum) * factor));

            // Leaves room for the opposite side's minimal separator when both signs are in range.
            if (sum < 0 && max > 0 || sum > 0 && min < 0)
                value = Math.min(chartHeight - MIN_HEIGHT, value);

            if (sum < 0) {
                greenView.getLayoutParams().height = 0;
                if (max > 0) {
                    greenViewSeparator.getLayoutParams().height = Math.max(MIN_HEIGHT, (int) (max * factor));
                } else {
                    greenViewSeparator.getLayoutParams().height = 0;
                }
                redView.getLayoutParams().height = value;
                redViewSeparator.getLayoutParams().height = Math.max(0, chartHeight - value - greenViewSeparator.getLayoutParams().height);
                sumLabel.setTextColor(ZenUtils.getColor(R.color.red));
            } else {
                redView.getLayoutParams().height = 0;
                if (min < 0) {
                    redViewSeparator.getLayoutParams().height = Math.max(MIN_HEIGHT, (int) (-min * factor));
                } else {
                    redViewSeparator.getLayoutParams().height = 0;
                }
                greenView.getLayoutParams().height = value;
                greenViewSeparator.getLayoutParams().height = Math.max(0, chartHeight - value - redViewSeparator.getLayoutParams().height);
                sumLabel.setTextColor(ZenUtils.getColor(R.color.black));
            }

            String label = ZenUtils.getFormattedSum(new BigDecimal(scaledSum), BigDecimal.TEN, false, 1);

            // The K, M or B suffix is coloured gray for non-negative sums and dark pink for
            // negative ones.
            if (fundamentalIndex == 1 || fundamentalIndex == 2 || fundamentalIndex == 3) {
                if (fundamentalIndex == 1)
                    label = label + "K";
                else if (fundamentalIndex == 2)
                    label = label + "M";
                else
                    label = label + "B";
                Spannable spannable = new SpannableString(label);
                ForegroundColorSpan span = new ForegroundColorSpan(sumValue != null && sumValue.signum() >= 0 ? ZenUtils.getColor(R.color.gray) : ZenUtils.getColor(R.color.pink_dark));
                spannable.setSpan(span, label.length() - 1, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sumLabel.setText(spannable);
            } else {
                sumLabel.setText(label);
            }

            redView.requestLayout();
            redViewSeparator.requestLayout();
            greenView.requestLayout();
            greenViewSeparator.requestLayout();
        }

        /**
         * INVISIBLE keeps the bar's space, so the month label and spacing stay unchanged.
         */
        public void setHidden(boolean hidden) {
            if (hidden) {
                greenView.setVisibility(View.INVISIBLE);
                redView.setVisibility(View.INVISIBLE);
                sumLabel.setVisibility(View.INVISIBLE);
            } else {
                greenView.setVisibility(View.VISIBLE);
                redView.setVisibility(View.VISIBLE);
                sumLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
