/*
 * Builds a dashboard card with four week charts covering 28 days, plus a detail panel for one
 * chosen day. The 28 days run from the start of the week two weeks before the current one to the
 * end of the next week. refresh reads that period's non-deleted transactions and planned reminder
 * markers into 28 DayTotals. DayMapper then turns them into chart items, which arrive in
 * onDataLoaded as four lists of seven. showDay is where a day gets marked selected, selectedIndex
 * set and both detail panels filled; chart taps, onDataLoaded and navigation (through selectDay)
 * all reach it. Navigation clicks are ignored until chartData and weeks are both set, and
 * operations clicks until chartData is.
 */
package app.viewholder;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.HorizontalPointerView;
import ru.dalretra.android.widget.WeekOutcomeChart;
import ru.dalretra.mobile.platform.SignDisplay;

import app.ui.graphics.AmountFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import xb.f_2;

/**
 * Dashboard calendar card: daily outcome and income for the four weeks
 * starting two weeks before the current one.
 */
public class CalendarWidgetHolder extends BaseViewHolder {
    private final TextView detailDateText;
    private final TextView detailOutcomeText;
    private final TextView detailIncomeText;
    private final HorizontalPointerView detailPointer;
    private final View upperDetailLayout;
    private final View lowerDetailLayout;
    private final View blankSpace;
    private final TextView dateText;
    private final TextView dayOutcomeText;
    private final TextView dayIncomeText;
    private final HorizontalPointerView pointer;
    /**
     * One chart per week, in date order; index 2 is the week containing getCurrentDate.
     */
    private final WeekOutcomeChart[] weekCharts = new WeekOutcomeChart[4];

    /**
     * The 28 day totals and largest day outcome from the last load; null before refresh or after a
     * load that failed.
     */
    private ChartData chartData;
    /**
     * Four lists of seven WeekOutcomeChart.DayData built from chartData; showDay changes their
     * isSelected flags in place.
     */
    private List weeks;
    /**
     * Selected day as 7 * week + day, from 0 to 27, or -1 while no day has been selected.
     */
    private int selectedIndex = -1;

    /**
     * Inflates the card into the child of root whose id is viewID and wires every control. The
     * title range is computed once here from getCurrentDate. The upper detail panel starts hidden
     * and the lower one visible, which matches a selection in week 2 or 3.
     */
    public CalendarWidgetHolder(ViewGroup root, int viewID) {
        super(root);

        ViewGroup viewRoot = root.findViewById(viewID);
        viewRoot.addView(ZenUtils.inflateLayout(R.layout.widget_chart_calendar, viewRoot));

        TextView tv = itemView.findViewById(R.id.title_label);
        tv.setText(buildTitle());
        weekCharts[0] = itemView.findViewById(R.id.week_chart_0);
        weekCharts[1] = itemView.findViewById(R.id.week_chart_1);
        weekCharts[2] = itemView.findViewById(R.id.week_chart_2);
        weekCharts[3] = itemView.findViewById(R.id.week_chart_3);
        dateText = itemView.findViewById(R.id.date);
        dayOutcomeText = itemView.findViewById(R.id.day_outcome);
        dayIncomeText = itemView.findViewById(R.id.day_income);
        pointer = itemView.findViewById(R.id.pointer);
        detailDateText = itemView.findViewById(R.id.date_1);
        detailOutcomeText = itemView.findViewById(R.id.day_outcome_1);
        detailIncomeText = itemView.findViewById(R.id.day_income_1);
        detailPointer = itemView.findViewById(R.id.pointer_1);
        upperDetailLayout = itemView.findViewById(R.id.detail_layout);
        lowerDetailLayout = itemView.findViewById(R.id.detail_layout_1);
        blankSpace = itemView.findViewById(R.id.blank_space);
        upperDetailLayout.setVisibility(View.GONE);
        lowerDetailLayout.setVisibility(View.VISIBLE);

        // Both left buttons step back one day and both right buttons step forward, as
        // onNavigationClick decides by view id.
        final View.OnClickListener navigationClickListener = this::onNavigationClick;
        itemView.findViewById(R.id.left_middle).setOnClickListener(navigationClickListener);
        itemView.findViewById(R.id.left_bottom).setOnClickListener(navigationClickListener);
        itemView.findViewById(R.id.right_bottom).setOnClickListener(navigationClickListener);
        itemView.findViewById(R.id.right_middle).setOnClickListener(navigationClickListener);
        View.OnClickListener onClickListener = this::onOperationsClick;
        itemView.findViewById(R.id.to_operations).setOnClickListener(onClickListener);
        itemView.findViewById(R.id.to_operations_1).setOnClickListener(onClickListener);

        // All four charts share one tap handler, which tells them apart by view id, and one
        // position handler, which moves both detail pointers.
        WeekOutcomeChart.OnItemClickListener onItemClickListener = this::onChartItemClick;
        WeekOutcomeChart.OnPositionChangedListener onPositionChangedListener = this::onChartPositionChanged;
        weekCharts[0].setOnItemClickListener(onItemClickListener);
        weekCharts[1].setOnItemClickListener(onItemClickListener);
        weekCharts[2].setOnItemClickListener(onItemClickListener);
        weekCharts[3].setOnItemClickListener(onItemClickListener);
        weekCharts[0].setOnAbsolutePositionChangedListener(onPositionChangedListener);
        weekCharts[1].setOnAbsolutePositionChangedListener(onPositionChangedListener);
        weekCharts[2].setOnAbsolutePositionChangedListener(onPositionChangedListener);
        weekCharts[3].setOnAbsolutePositionChangedListener(onPositionChangedListener);
    }

    /**
     * Steps forward within the 28 days; at 27 nothing happens, and from -1 it moves to day 0.
     */
    private void moveToNextDay() {
        if (selectedIndex < 27) {
            ++selectedIndex;
            selectDay(selectedIndex);
        }
    }

    /**
     * Expects the layout that refresh delivers: entries 0 to 3, each a list of DayData for one
     * chart.
     */
    private void setChartData(List weeks) {
        weekCharts[0].setData((List) weeks.get(0));
        weekCharts[1].setData((List) weeks.get(1));
        weekCharts[2].setData((List) weeks.get(2));
        weekCharts[3].setData((List) weeks.get(3));
    }

    /**
     * Runs on the calling thread. Any exception is reported and null is returned; the cursor is
     * closed on both paths.
     */
    private ChartData loadChartData() {
        // Filled by Transaction.getAmounts for each row; index 0 is summed as income and index 1
        // as outcome.
        final BigDecimal[] amounts = new BigDecimal[3];
        final Long userCurrencyId = SessionCache.getCurrentUser().currency;
        final TransactionFilter transactionFilter = new TransactionFilter();
        // One Transaction is reused for every row, its fields overwritten before each getAmounts
        // call.
        final Transaction transaction = new Transaction();
        final Date startDate;
        final Date endDate;

        transactionFilter.addActiveAccountsForUser();

        startDate = getStartDate();
        endDate = getEndDate();
        DayTotals[] result = new DayTotals[28];

        // Pre-creates one entry per day with its date, so days without rows still have a date and
        // zero totals.
        for (int i = 0; i < 28; ++i) {
            DayTotals dayData = new DayTotals();
            dayData.date = Calendar.getInstance();
            dayData.date.setTime(startDate);
            dayData.date.add(Calendar.DAY_OF_YEAR, i);
            result[i] = dayData;
        }
        Cursor cursor = null;
        try {
            // Actual transactions plus planned reminder markers within the period
            cursor = DatabaseManager.getDatabase().rawQuery("SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state FROM 'transaction'" +
                    " WHERE date >= '" + DateHelper.formatDate("yyyy-MM-dd", startDate) +
                    "' AND   date <= '" + DateHelper.formatDate("yyyy-MM-dd", endDate) +
                    "' AND (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() +
                    " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() +
                    ")" +
                    " AND (state != 'deleted' OR state IS NULL)" +
                    " UNION ALL" +
                    " SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state FROM 'reminderMarker'" +
                    " WHERE state == 'planned'" +
                    " AND date >= '" + DateHelper.formatDate("yyyy-MM-dd", startDate) +
                    "' AND date <=  '" + DateHelper.formatDate("yyyy-MM-dd", endDate) +
                    "' AND (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() +
                    " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() +
                    ") ", null);
            // Ends as the highest day outcome total seen while summing; DayMapper scales every bar
            // against it.
            BigDecimal maxValue = BigDecimal.ZERO;
            while (cursor.moveToNext()) {
                transaction.income = (BigDecimal) ZenUtils.firstNonNull(ObjectTable.readCursorValue(BigDecimal.class, cursor, 0), BigDecimal.ZERO);
                transaction.incomeAccount = (String) ObjectTable.readCursorValue(String.class, cursor, 2);
                transaction.outcome = (BigDecimal) ZenUtils.firstNonNull(ObjectTable.readCursorValue(BigDecimal.class, cursor, 1), BigDecimal.ZERO);
                transaction.outcomeAccount = (String) ObjectTable.readCursorValue(String.class, cursor, 3);
                // Cut to the start of its day so the day difference from startDate is a whole
                // number.
                transaction.date = DateHelper.getDayStartOffset((Date) ObjectTable.readCursorValue(Date.class, cursor, 4), 0);
                transaction.setTagsFromString((String) ObjectTable.readCursorValue(String.class, cursor, 5));
                // The state column is read only to tell planned reminder markers
                // apart from actual transactions.
                transaction.state = (String) ObjectTable.readCursorValue(String.class, cursor, 6);
                transaction.getAmounts(userCurrencyId, transactionFilter, amounts);

                // Day offset into result, e.g. a row dated two days after startDate lands in
                // result[2].
                int index = (int) DateHelper.daysBetween(startDate, transaction.date);
                if (result[index] == null) {
                    result[index] = new DayTotals();
                }
                DayTotals dayData = result[index];
                // Planned amounts also go into the regular income and outcome, so plannedOutcome
                // is a part of outcome, not an addition to it.
                boolean isPlanned = "planned".equals(transaction.state);
                if (amounts[0] != null) {
                    ++dayData.count;
                    dayData.income = dayData.income.add(amounts[0]);
                    if (isPlanned) {
                        dayData.plannedIncome = dayData.plannedIncome.add(amounts[0]);
                    }
                }
                if (amounts[1] != null) {
                    // A row counts once even when it has both an income and an outcome amount.
                    if (amounts[0] == null) {
                        ++dayData.count;
                    }
                    if (isPlanned) {
                        dayData.plannedOutcome = dayData.plannedOutcome.add(amounts[1]);
                    }
                    dayData.outcome = dayData.outcome.add(amounts[1]);
                    maxValue = maxValue.max(dayData.outcome);
                }
            }
            return new ChartData(result, maxValue);
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Last day of the range, 27 days after the start, which is the last day of the week after the
     * current one.
     */
    private Date getEndDate() {
        return DateHelper.getDayStartOffset(getStartDate(), 27);
    }

    /**
     * Start of the current week moved back two weeks, at day start, so the current week is chart 2
     * and its days are indexes 14 to 20.
     */
    private Date getStartDate() {
        final Calendar c = Calendar.getInstance();
        c.setTime(DateHelper.getWeekStart(getCurrentDate()));
        c.add(Calendar.WEEK_OF_YEAR, -2);
        return DateHelper.getDayStartOffset(c.getTime(), 0);
    }

    /**
     * Title resource followed by both range ends formatted as day and short month, joined by an em
     * dash.
     */
    private String buildTitle() {
        Date startDate = getStartDate(), endDate = getEndDate();
        return String.format("%s: %s \u2014 %s", ZenUtils.getString2(R.string.calendar_title),
                DateHelper.formatDate("d MMM", startDate), DateHelper.formatDate("d MMM", endDate));
    }

    /**
     * Any view other than the two left buttons counts as a step forward.
     */
    private void onNavigationClick(View v) {
        if (chartData == null || weeks == null) {
            return;
        }
        if (v.getId() != R.id.left_middle &&
                v.getId() != R.id.left_bottom) {
            moveToNextDay();
        } else {
            moveToPreviousDay();
        }
    }

    /**
     * Opens the timeline on the selected day: every account in the session's id set, any direction
     * with income included, from that day's start to the next day's start. selectedIndex must
     * point at a day in chartData.
     */
    private void openOperations(final TimelineFragment timelineFragment) {
        TimelineFragment.TimelineState timelineState = new TimelineFragment.TimelineState();
        Date date = chartData.days[selectedIndex].date.getTime();
        timelineState.sourceFragmentName = "ru.dalretra.android.DashboardFragment";
        timelineState.filter = new TransactionFilter();
        timelineState.filter.accountIds = SessionCache.getAccountIdSet();
        timelineState.filter.direction = MoneyObject.Direction.any;
        timelineState.filter.fromDate = date;
        timelineState.filter.toDate = DateHelper.getDayStartOffset(date, 1);
        timelineState.filter.includeIncome = true;
        timelineState.apply();
    }

    /**
     * The timeline fragment is reached through the parent activity's withFragment callback.
     */
    private void onOperationsClick(View v) {
        if (chartData != null) {
            getParentActivity().withFragment(TimelineFragment.class,
                    fragment -> openOperations((TimelineFragment) fragment));
        }
    }

    /**
     * index is the day within the tapped chart's week, 0 to 6, and the chart's view id gives the
     * week; any other view id throws.
     */
    private void onChartItemClick(View v, int index) {
        int chartIndex;

        int id = v.getId();

        if (id == R.id.week_chart_0) {
            chartIndex = 0;
        } else if (id == R.id.week_chart_1) {
            chartIndex = 1;
        } else if (id == R.id.week_chart_2) {
            chartIndex = 2;
        } else if (id == R.id.week_chart_3) {
            chartIndex = 3;
        } else {
            throw new UnsupportedOperationException("Illegal view id");
        }

        showDay(chartIndex, index);
    }

    /**
     * Both pointers take the same x, so whichever detail panel is visible points at the tapped
     * bar.
     */
    private void onChartPositionChanged(float x) {
        detailPointer.setXPosition(x);
        pointer.setXPosition(x);
    }

    /**
     * Searches only week 2 for the item DayMapper flagged as today; e.g. the fourth item gives
     * selectedIndex 17. weeks is assigned first because showDay reads it. If no item is flagged,
     * selectedIndex keeps its previous value.
     */
    private void onDataLoaded(List result) {
        weeks = result;
        for (int i = 0; i < 7; ++i) {
            if (((WeekOutcomeChart.DayData) ((List) result.get(2)).get(i)).isSelected) {
                selectedIndex = 14 + i;
                showDay(2, i);
            }
        }
        setChartData(result);
    }

    /**
     * Splits a flat index into week and day, e.g. 16 gives week 2, day 2.
     */
    private void selectDay(int dayIndex) {
        int weekIndex = dayIndex / 7;
        showDay(weekIndex, dayIndex - weekIndex * 7);
    }

    /**
     * Weeks 0 and 1 show the upper panel plus the blank spacer, and weeks 2 and 3 the lower panel.
     * Clearing every flag before setting one leaves exactly one item selected.
     */
    private void showDay(int weekIndex, int dayIndex) {
        upperDetailLayout.setVisibility(weekIndex < 2 ? View.VISIBLE : View.GONE);
        lowerDetailLayout.setVisibility(weekIndex < 2 ? View.GONE : View.VISIBLE);
        blankSpace.setVisibility(weekIndex < 2 ? View.VISIBLE : View.GONE);
        for (List chartItems : (List<List<WeekOutcomeChart.DayData>>) weeks) {
            for (WeekOutcomeChart.DayData dayData : (List<WeekOutcomeChart.DayData>) chartItems) {
                dayData.isSelected = false;
            }
        }
        ((WeekOutcomeChart.DayData) ((List) weeks.get(weekIndex)).get(dayIndex)).isSelected = true;
        selectedIndex = 7 * weekIndex + dayIndex;
        DayTotals dayData = chartData.days[selectedIndex];

        dateText.setText(DateHelper.formatRelativeDate(dayData.date.getTime(), "d MMMM"));
        detailDateText.setText(DateHelper.formatRelativeDate(dayData.date.getTime(), "d MMMM"));
        // Without a current user the date text is updated, but the amounts are not and the charts
        // are not redrawn.
        User user = SessionCache.getCurrentUser();
        if (user == null) {
            return;
        }
        Instrument instrument = user.getInstrument();
        // Outcome is always shown as a negative number, e.g. 150 becomes -150; income keeps its
        // own sign.
        BigDecimal outcome = dayData.outcome.abs().negate();
        BigDecimal income = dayData.income;
        String outcomeStr = AmountFormatter.formatAmount(outcome, BigDecimal.ZERO, null, true, SignDisplay.EXCEPT_ZERO, instrument);
        String incomeStr = AmountFormatter.formatAmount(income, BigDecimal.ZERO, null, true, SignDisplay.EXCEPT_ZERO, instrument);

        dayOutcomeText.setText(outcomeStr);
        dayIncomeText.setText(incomeStr);
        detailOutcomeText.setText(outcomeStr);
        detailIncomeText.setText(incomeStr);
        // Redraws the charts so they pick up the changed isSelected flags.
        weekCharts[0].invalidate();
        weekCharts[1].invalidate();
        weekCharts[2].invalidate();
        weekCharts[3].invalidate();
    }

    /**
     * Steps back one day; at 0 or -1 nothing happens.
     */
    private void moveToPreviousDay() {
        if (selectedIndex > 0) {
            --selectedIndex;
            selectDay(selectedIndex);
        }
    }

    /**
     * Source of the current date for the range and the title; each call takes the time at that
     * moment.
     */
    public Date getCurrentDate() {
        return new Date();
    }

    /**
     * Loads the totals synchronously on the calling thread, then hands the days to the chain
     * ending in onDataLoaded. A failed load leaves chartData null, and the charts keep their
     * previous items.
     */
    public void refresh() {
        chartData = loadChartData();
        if (chartData != null) {
            DayMapper mapper = new DayMapper(chartData.maxValue);
            // Map days to chart items off the main thread and group them by weeks
            sb.h_2.p(chartData.days)
                    .z(io.reactivex.schedulers.Schedulers.io())
                    .t(AndroidSchedulers.mainThread())
                    .s(mapper)
                    .C(7L)
                    .n(group -> ((sb.h_2) group).A())
                    .A()
                    .p(result -> onDataLoaded((List) result));
        }
    }

    /**
     * Turns one DayTotals into a chart item, scaling its outcome against the largest day outcome
     * given at construction; a forwards each object to toChartItem.
     */
    private static class DayMapper implements f_2 {
        private final BigDecimal maxAmount;

        DayMapper(BigDecimal maxAmount) {
            this.maxAmount = maxAmount;
        }

        @Override
        public Object a(Object object) {
            return toChartItem((DayTotals) object);
        }

        public WeekOutcomeChart.DayData toChartItem(DayTotals day) {
            // A null day yields an empty item. An item is selected when its date is today. outcome
            // and fillRatio are set only when both the maximum and the day's outcome are positive.
            // fillRatio is the planned share rounded to two places, e.g. 30 planned of 120 gives
            // 0.25.
            WeekOutcomeChart.DayData result = new WeekOutcomeChart.DayData();
            if (day != null) {
                result.setDate(day.date);
                result.transactionCount = day.count;
                result.isSelected = DateHelper.daysBetween(day.date.getTime(), new Date()) == 0;
                if (maxAmount.compareTo(BigDecimal.ZERO) > 0 && day.outcome.compareTo(BigDecimal.ZERO) > 0) {
                    result.outcome = computeRatio(day.outcome, maxAmount);
                    result.fillRatio = day.plannedOutcome.divide(day.outcome, 2, BigDecimal.ROUND_HALF_DOWN).floatValue();
                }
            }
            return result;
        }

        // Bar height relative to the maximum, on a logarithmic scale
        float computeRatio(BigDecimal value, final BigDecimal maxAmount) {
            // Works on log values, then applies percent - ln(2 - percent). Example: a value equal
            // to the maximum gives percent 1 and result 1, which quantizes to 1. Percent 0.5 gives
            // about 0.095, which is not above 0.1, so 0.1 is added to get 0.195, and quantize
            // rounds that up to 0.28.
            if (maxAmount != null && !maxAmount.equals(BigDecimal.ZERO)) {
                double percent = Math.log(1 + value.doubleValue()) / Math.log(1 + maxAmount.doubleValue());
                double result = percent - Math.log(2 - percent);
                // A zero value returns the 0.1 floor whatever the maximum is.
                if (value.doubleValue() == 0.0) {
                    return 0.1f;
                }
                // Results at or below 0.1 are shifted up by 0.1; negative ones, e.g. percent 0.2
                // giving about -0.39, still end at 0.1 after quantize.
                result = result > 0.1f ? result : 0.1f + result;
                return quantize((float) result);
            } else {
                return 0.1f;
            }
        }

        /**
         * Rounds up to the next step of the form 0.1 + 0.09k, capped at 1, e.g. 0.2 becomes 0.28.
         * Anything at or below 0.1 stays 0.1.
         */
        float quantize(float f) {
            float result = 0.1f;
            while (result < f) {
                result += 0.09f;
            }
            result = result > 1 ? 1 : result;
            result = result < 0.09f ? 0.19f : result;
            return result;
        }
    }

    /**
     * Result of one load: the 28 day totals in date order and the largest day outcome.
     */
    private class ChartData {
        final DayTotals[] days;
        final BigDecimal maxValue;

        ChartData(DayTotals[] days, BigDecimal maxValue) {
            this.days = days;
            this.maxValue = maxValue;
        }
    }

    /**
     * Sums for one day; count is the number of rows that carried an income or outcome amount.
     */
    private class DayTotals {
        Calendar date;
        BigDecimal outcome = BigDecimal.ZERO;
        BigDecimal plannedOutcome = BigDecimal.ZERO;
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal plannedIncome = BigDecimal.ZERO;
        int count = 0;

        private DayTotals() {
        }
    }
}
