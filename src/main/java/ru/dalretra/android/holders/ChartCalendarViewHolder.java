/*
 * Shows a four-week calendar of daily outcome as four WeekOutcomeChart rows, one per week,
 * starting two weeks before the first day of the current week. reloadData calls fetchData, which
 * sums transactions and planned reminder markers per day into 28 DayReport entries. It then maps
 * each entry through Mapper into bar data, groups the days by seven and hands each week to its
 * chart. Tapping a bar or an arrow goes through selectItem, which keeps one selected day, fills
 * the detail labels and sets mSelectedItemGlobalIndex. The to-operations buttons read that index
 * to open a timeline filtered to that day.
 */
package ru.dalretra.android.holders;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.HorizontalPointerView;
import ru.dalretra.android.widget.WeekOutcomeChart;

public class ChartCalendarViewHolder extends RecyclerViewHolder {
    private final WeekOutcomeChart[] mWeekOutcomeChart = new WeekOutcomeChart[4];
    private final TextView mDateMiddle;
    private final TextView mOutcomeMiddle;
    private final TextView mIncomeMiddle;
    private final HorizontalPointerView mPointerMiddle;

    private final TextView mDateBottom;
    private final TextView mOutcomeBottom;
    private final TextView mIncomeBottom;
    private final HorizontalPointerView mPointerBottom;

    /**
     * Result of the last successful fetchData; it is null before that or after a failed fetch, and
     * then the to-operations buttons do nothing.
     */
    private Data mData;
    /**
     * Four lists of seven DayData, one per chart, built in reloadData; selectItem reads and
     * changes their isSelected flags, so it needs this loaded first.
     */
    private List<List<WeekOutcomeChart.DayData>> mItemsData;
    private final View mDetailLayoutMiddle;
    private final View mDetailLayoutBottom;
    private final View mBlankSpace;
    /**
     * Index 0..27 into mData.reports, computed as chartIndex * 7 + dayIndex. It stays -1 until a
     * day is selected, and the to-operations listener does nothing while it is -1.
     */
    private int mSelectedItemGlobalIndex = -1;

    public ChartCalendarViewHolder(ViewGroup parent, int resId) {
        super(parent);
        final ViewGroup container = parent.findViewById(resId);
        // The chart layout is added into the container found under parent by resId, while the
        // later lookups search itemView.
        container.addView(ZenUtils.inflateLayout(R.layout.widget_chart_calendar, container));

        TextView titleView = (TextView) itemView.findViewById(R.id.title_label);
        titleView.setText(getTitle());

        mWeekOutcomeChart[0] = (WeekOutcomeChart)itemView.findViewById(R.id.week_chart_0);
        mWeekOutcomeChart[1] = (WeekOutcomeChart)itemView.findViewById(R.id.week_chart_1);
        mWeekOutcomeChart[2] = (WeekOutcomeChart)itemView.findViewById(R.id.week_chart_2);
        mWeekOutcomeChart[3] = (WeekOutcomeChart)itemView.findViewById(R.id.week_chart_3);

        mDateMiddle = itemView.findViewById(R.id.date);
        mOutcomeMiddle = itemView.findViewById(R.id.day_outcome);
        mIncomeMiddle = itemView.findViewById(R.id.day_income);
        mPointerMiddle = (HorizontalPointerView)itemView.findViewById(R.id.pointer);

        mDateBottom = itemView.findViewById(R.id.date_1);
        mOutcomeBottom = itemView.findViewById(R.id.day_outcome_1);
        mIncomeBottom = itemView.findViewById(R.id.day_income_1);
        mPointerBottom = (HorizontalPointerView)itemView.findViewById(R.id.pointer_1);

        mDetailLayoutMiddle = itemView.findViewById(R.id.detail_layout);
        mDetailLayoutBottom = itemView.findViewById(R.id.detail_layout_1);
        mBlankSpace =  itemView.findViewById(R.id.blank_space);
        // Before any day is selected only the bottom detail panel is shown; selectItem switches
        // panels by chart row.
        mDetailLayoutMiddle.setVisibility(View.GONE);
        mDetailLayoutBottom.setVisibility(View.VISIBLE);

        // Both left arrows step one day back and any other registered arrow one day forward,
        // crossing week boundaries because the step works on the global 0..27 index.
        View.OnClickListener arrowListener = v -> {
            if (v.getId() == R.id.left_middle || v.getId() == R.id.left_bottom) {
                selectLeftDate();
            }else {
                selectRightDate();
            }
        };

        itemView.findViewById(R.id.left_middle).setOnClickListener(arrowListener);
        itemView.findViewById(R.id.left_bottom).setOnClickListener(arrowListener);
        itemView.findViewById(R.id.right_bottom).setOnClickListener(arrowListener);
        itemView.findViewById(R.id.right_middle).setOnClickListener(arrowListener);

        // Opens the timeline screen through MainActivity with a filter covering the selected day,
        // from its date up to one day later, for the session accounts, any direction and with
        // income included.
        View.OnClickListener toOperationsButtonListener = v -> {
            if (mData != null && mSelectedItemGlobalIndex >= 0) {
                MainActivity activity = (MainActivity) DalreTra.getCurrentActivity();
                activity.selectMenuItem(TimelineFragment.class, blackBox -> {
                    TimelineFragment.TimelineState event = new TimelineFragment.TimelineState();
                    Date date = mData.reports[mSelectedItemGlobalIndex].calendar.getTime();
                    event.payload = "ru.dalretra.android.DashboardFragment";
                    event.filter = new TransactionFilter();
                    event.filter.accountIds = SessionCache.getAccountIdSet();
                    event.filter.direction = MoneyObject.Direction.any;
                    event.filter.fromDate = date;
                    event.filter.toDate = ZenDate.getDayWithOffset(date,1);
                    event.filter.includeIncome = true;
                    event.post();
                });
            }
        };

        itemView.findViewById(R.id.to_operations).setOnClickListener(toOperationsButtonListener);
        itemView.findViewById(R.id.to_operations_1).setOnClickListener(toOperationsButtonListener);

        // Turns the chart's view id into its row 0..3; a listener attached to any other view
        // throws.
        WeekOutcomeChart.OnItemClickListener onItemClickListener = (v, index) -> {
            int chartIndex;
            switch (v.getId()) {
                case R.id.week_chart_0:
                    chartIndex = 0;
                    break;
                case R.id.week_chart_1:
                    chartIndex = 1;
                    break;
                case R.id.week_chart_2:
                    chartIndex = 2;
                    break;
                case R.id.week_chart_3:
                    chartIndex = 3;
                    break;
                default:
                    throw new UnsupportedOperationException("Illegal view id");
            }
            selectItem(chartIndex, index);
        };

        // Keeps both pointer views at the horizontal offset the chart reports, so whichever detail
        // panel is visible lines up with the bar.
        WeekOutcomeChart.OnPositionChangedListener onAbsoluteXOffsetChangedListener = absoluteXOffset -> {
            mPointerBottom.setXPosition(absoluteXOffset);
            mPointerMiddle.setXPosition(absoluteXOffset);
        };

        mWeekOutcomeChart[0].setOnItemClickListener(onItemClickListener);
        mWeekOutcomeChart[1].setOnItemClickListener(onItemClickListener);
        mWeekOutcomeChart[2].setOnItemClickListener(onItemClickListener);
        mWeekOutcomeChart[3].setOnItemClickListener(onItemClickListener);
        mWeekOutcomeChart[0].setOnAbsolutePositionChangedListener(onAbsoluteXOffsetChangedListener);
        mWeekOutcomeChart[1].setOnAbsolutePositionChangedListener(onAbsoluteXOffsetChangedListener);
        mWeekOutcomeChart[2].setOnAbsolutePositionChangedListener(onAbsoluteXOffsetChangedListener);
        mWeekOutcomeChart[3].setOnAbsolutePositionChangedListener(onAbsoluteXOffsetChangedListener);
    }

    /**
     * Rows 0 and 1 show the middle panel with the blank space, rows 2 and 3 the bottom panel.
     * Example: chart 2, day 3 gives global index 2 * 7 + 3 = 17.
     */
    private void selectItem(int chartIndex, int index) {
        mDetailLayoutMiddle.setVisibility(chartIndex < 2 ? View.VISIBLE : View.GONE);
        mDetailLayoutBottom.setVisibility(chartIndex < 2 ? View.GONE : View.VISIBLE);
        mBlankSpace.setVisibility(chartIndex < 2 ? View.VISIBLE : View.GONE);
        // Clearing every flag first leaves exactly one day selected across all four charts.
        for (List<WeekOutcomeChart.DayData> data : mItemsData) {
            for (WeekOutcomeChart.DayData item : data) {
                item.isSelected = false;
            }
        }

        mItemsData.get(chartIndex).get(index).isSelected = true;
        mSelectedItemGlobalIndex = chartIndex * 7 + index;
        DayReport report = mData.reports[mSelectedItemGlobalIndex];

        mDateMiddle.setText(ZenDate.formatReadable(report.calendar.getTime(), "_d_ _Mi_"));
        mDateBottom.setText(ZenDate.formatReadable(report.calendar.getTime(), "_d_ _Mi_"));

        // Amount labels and chart redraws happen only when there is a session user, whose
        // instrument formats the sums.
        User user = SessionCache.getUser();
        if (user != null) {
            Instrument instrument = user.getInstrument();
            // Both sums are formatted without a sign; the minus string and the plus are added
            // here.
            String outcome = String.format("%s%s", ZenUtils.getString(R.string.minus), ZenUtils.getFormattedSumUnsigned(report.totalOutcome, BigDecimal.ZERO, instrument));
            String income = String.format("+%s", ZenUtils.getFormattedSumUnsigned(report.totalIncome, BigDecimal.ZERO, instrument));
            mOutcomeMiddle.setText(outcome);
            mIncomeMiddle.setText(income);
            mOutcomeBottom.setText(outcome);
            mIncomeBottom.setText(income);
            mWeekOutcomeChart[0].invalidate();
            mWeekOutcomeChart[1].invalidate();
            mWeekOutcomeChart[2].invalidate();
            mWeekOutcomeChart[3].invalidate();
        }
    }

    /**
     * Splits a global index back into row and day: 17 gives row 17 / 7 = 2 and day 17 - 14 = 3.
     */
    private void selectIndex(int itemIndex) {
        int chartIndex = itemIndex / 7;
        int index = itemIndex - chartIndex * 7;
        selectItem(chartIndex, index);
    }

    private void selectLeftDate() {
        // Stops at index 0, the first day of the range.
        if (mSelectedItemGlobalIndex > 0) {
            selectIndex(mSelectedItemGlobalIndex - 1);
        }
    }

    private void selectRightDate() {
        // Stops at 27, the last of the 28 days; while nothing is selected (-1) this moves to index
        // 0.
        if (mSelectedItemGlobalIndex < 27) {
            selectIndex(mSelectedItemGlobalIndex + 1);
        }
    }

    /**
     * Converts one DayReport into chart bar data, scaling the bar height against the largest daily
     * outcome of the range.
     */
    private static class Mapper implements Function<DayReport, WeekOutcomeChart.DayData> {
        private final static float MINIMAL_PRC = 0.1f;
        private final static float MAX_PRC = 1f;
        private final BigDecimal mMaxOutcome;

        Mapper(BigDecimal maxOutcome) {
            mMaxOutcome = maxOutcome;
        }

        @Override
        public WeekOutcomeChart.DayData apply(DayReport reportSource) {
            WeekOutcomeChart.DayData item = new WeekOutcomeChart.DayData();
            if (reportSource != null) {
                item.setDate(reportSource.calendar);
                item.transactionCount = reportSource.incomeTransactionsCount;
                // A day is marked selected when its date is today, which reloadData uses to
                // preselect it.
                item.isSelected = ZenDate.getIntervalInDays(reportSource.calendar.getTime(), new Date()) == 0;

                // Bar height and fill ratio are set only when both the range maximum and this
                // day's outcome are positive; otherwise the DayData keeps its defaults. The fill
                // ratio is planned over total outcome to two places, e.g. 30 of 40 gives 0.75.
                if (mMaxOutcome.compareTo(BigDecimal.ZERO) > 0 && reportSource.totalOutcome.compareTo(BigDecimal.ZERO) > 0) {
                    item.outcome = getOutcomeInPrc(reportSource.totalOutcome, mMaxOutcome);
                    item.fillRatio = reportSource.plannedOutcome.divide(reportSource.totalOutcome, 2, RoundingMode.HALF_DOWN).floatValue();
                }
            }
            return item;
        }

        /**
         * Maps a sum to a bar height on a log scale relative to maxSum, bends it by subtracting
         * log(2 - ratio), then rounds it up to a scale step. Example: sum 100 and max 100 give
         * ratio 1, and 1 - log(1) = 1, which getPrcLevel turns into about 1.
         */
        float getOutcomeInPrc(BigDecimal sum, BigDecimal maxSum) {
            float prc;
            if (maxSum == null || maxSum.equals(BigDecimal.ZERO)) {
                prc = MINIMAL_PRC;
            } else {
                double prcValue = Math.log(1 + sum.doubleValue()) / Math.log(1 + maxSum.doubleValue());
                prcValue = prcValue - Math.log(2 - prcValue);
                if (sum.doubleValue() == 0) {
                    prc = MINIMAL_PRC;
                } else {
                    // Values at or below MINIMAL_PRC are raised by MINIMAL_PRC before rounding.
                    if (prcValue <= MINIMAL_PRC) {
                        prcValue = prcValue + MINIMAL_PRC;
                    }
                    prc = getPrcLevel((float) prcValue);
                }
            }
            return prc;
        }

        // Rounds the value up to the next step of the bar height scale
        float getPrcLevel(float a) {
            float result;
            // Steps up from MINIMAL_PRC by the fixed increment until the result reaches a; the
            // result is then capped at MAX_PRC.
            for (result = MINIMAL_PRC; result < a; result += 0.089999996f) {

            }
            if (result > MAX_PRC) {
                result = MAX_PRC;
            }
            if (result < 0.089999996f) {
                result = MINIMAL_PRC + 0.09f;
            }
            return result;
        }
    }

    /**
     * Fetches synchronously on the calling thread, then builds the chart data. Because observeOn
     * comes before map, both the mapping and the subscriber run on the main thread. A failed fetch
     * leaves the charts unchanged.
     */
    public void reloadData() {
        mData = fetchData();
        if (mData != null) {
            final Mapper mapper = new Mapper(mData.maxOutcome);
            // window(7) cuts the 28 mapped days into four groups of seven, and each group is
            // collected to a list, giving one list per week.
            Observable
                    .fromArray(mData.reports)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(mapper)
                    .window(7)

                    .flatMapSingle(Observable::toList)
                    .toList()
                    .subscribe(data -> {
                        mItemsData = data;
                        // Only row 2, the current week, is searched for today's entry; when found
                        // it becomes the selection.
                        for (int i = 0; i < 7; i++) {
                            WeekOutcomeChart.DayData itemData = data.get(2).get(i);
                            if (itemData.isSelected) {
                                mSelectedItemGlobalIndex = 14 + i;
                                selectItem(2, i);
                            }
                        }
                        displayData(data);
                    });
        }
    }

    /**
     * Builds 28 empty day reports starting at getStartDate, then reads every matching row and adds
     * its amounts to the report for its day. If anything throws, the error is reported and null is
     * returned; the cursor is closed either way.
     */
    private Data fetchData() {
        Data data = null;
        final BigDecimal[] sum = new BigDecimal[3];
        User user = SessionCache.getUser();
        assert user != null;
        Long currency = user.currency;
        TransactionFilter defaultFilter = new TransactionFilter();
        Transaction operation = new Transaction();
        defaultFilter.addActiveAccounts();

        Date startDate = getStartDate();
        Date endDate = getEndDate();

        DayReport[] reports = new DayReport[28];
        for (int i = 0; i < reports.length; i++) {
            DayReport report = new DayReport();
            report.calendar = Calendar.getInstance();
            report.calendar.setTime(startDate);
            report.calendar.add(Calendar.DAY_OF_YEAR, i);
            reports[i] = report;
        }

        Cursor cursor = null;
        try {

            // Non-deleted transactions in the range are combined with planned reminder markers in
            // the range, each limited to rows where either account is in the flagged account set;
            // dates are compared as formatted strings.
            String msq = "SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state" +
                    " FROM 'transaction'" +
                    " WHERE date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "'" +
                    " AND   date <= '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "'" +
                    " AND (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + ")" +
                    " AND (state != 'deleted' OR state IS NULL)" +
                    " UNION ALL " +
                    "SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state FROM 'reminderMarker'" +
                    " WHERE state == 'planned'" +
                    " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "'" +
                    " AND date <=  '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "'" +
                    " AND (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + ") ";

            cursor = DatabaseManager.getDatabase().rawQuery(msq, null);
            BigDecimal maxOutcome = BigDecimal.ZERO;
            while (cursor.moveToNext()) {
                // One Transaction object is reused for every row; a missing income or outcome
                // becomes zero.
                operation.income = ZenUtils.notNull(ObjectTable.readCursor(BigDecimal.class, cursor, 0), BigDecimal.ZERO);
                operation.incomeAccount = ObjectTable.readCursor(String.class, cursor, 2);
                operation.outcome = ZenUtils.notNull(ObjectTable.readCursor(BigDecimal.class, cursor, 1), BigDecimal.ZERO);
                operation.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
                operation.date = ZenDate.getDayWithOffset(ObjectTable.readCursor(Date.class, cursor, 4), 0);
                operation.setTagsFromString(ObjectTable.readCursor(String.class, cursor, 5));
                operation.state = ObjectTable.readCursor(String.class, cursor, 6);
                // getAmounts fills sum for this row using the user's currency and the
                // active-account filter; below, sum[0] is added as income and sum[1] as outcome,
                // and a null slot is skipped.
                operation.getAmounts(currency, defaultFilter, sum);

                // The row's day offset from startDate picks its report, e.g. a row three days
                // after the start goes to index 3.
                int reportIndex = (int) ZenDate.getIntervalInDays(startDate, operation.date);
                if (reports[reportIndex] == null) {
                    reports[reportIndex] = new DayReport();
                }

                DayReport report = reports[reportIndex];
                // Rows whose state is planned also add to the planned totals, which Mapper uses
                // for the fill ratio.
                boolean planned = "planned".equals(operation.state);
                if (sum[0] != null) {
                    report.incomeTransactionsCount++;
                    report.totalIncome = report.totalIncome.add(sum[0]);
                    if (planned) {
                        report.plannedIncome = report.plannedIncome.add(sum[0]);
                    }
                }
                if (sum[1] != null) {
                    if (planned) {
                        report.plannedOutcome = report.plannedOutcome.add(sum[1]);
                    }
                    report.totalOutcome = report.totalOutcome.add(sum[1]);
                    // Taken after each addition, so maxOutcome ends as the largest daily outcome
                    // total in the range.
                    maxOutcome = maxOutcome.max(report.totalOutcome);

                }


            }
            data = new Data(reports, maxOutcome);
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Week lists go to charts 0 to 3 in order, so data must hold four lists.
     */
    private void displayData(List<List<WeekOutcomeChart.DayData>> data) {
        mWeekOutcomeChart[0].setData(data.get(0));
        mWeekOutcomeChart[1].setData(data.get(1));
        mWeekOutcomeChart[2].setData(data.get(2));
        mWeekOutcomeChart[3].setData(data.get(3));
    }

    /**
     * Reference date for the range; every range and title computation starts from the current
     * moment.
     */
    public Date getDate() {
        return new Date();

    }

    private String getTitle() {
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        return String.format("%s: %s — %s", ZenUtils.getString(R.string.calendar_title), ZenDate.format("_d_ _Mj_", startDate), ZenDate.format("_d_ _Mj_", endDate));
    }


    /**
     * Returns the first day of the week that contains today, moved back two weeks, so the current
     * week is the third of the four rows.
     */
    private Date getStartDate() {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(ZenDate.getFirstDayOfWeek(getDate()));
        calendarStart.add(Calendar.WEEK_OF_YEAR, -2);
        return ZenDate.getDayWithOffset(calendarStart.getTime(), 0);
    }

    private Date getEndDate() {
        // 27 days after the start, making 28 days inclusive, matching the size of the reports
        // array.
        return ZenDate.getDayWithOffset(getStartDate(), 27);
    }

    /**
     * Per-day totals; the amounts start at zero so rows can be added directly.
     */
    private class DayReport {
        Calendar calendar;
        BigDecimal totalOutcome = BigDecimal.ZERO;
        BigDecimal plannedOutcome = BigDecimal.ZERO;
        BigDecimal totalIncome = BigDecimal.ZERO;
        BigDecimal plannedIncome = BigDecimal.ZERO;
        int incomeTransactionsCount = 0;

    }

    /**
     * Pairs the 28 reports with the largest daily outcome, which Mapper scales against.
     */
    private class Data {
        final BigDecimal maxOutcome;
        final DayReport[] reports;

        Data(DayReport[] reports, BigDecimal maxOutcome) {

            this.reports = reports;
            this.maxOutcome = maxOutcome;
        }
    }
}
