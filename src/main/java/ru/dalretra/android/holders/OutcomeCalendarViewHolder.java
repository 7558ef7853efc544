/*
 * Builds a five-week spending calendar and opens the timeline for a day the user taps. reloadData
 * runs loadCalendarData on a background thread and hands the result to the CalendarView on the UI
 * thread. loadCalendarData runs a Report over outgoing transactions, with this holder as the
 * Report.Creator, so operations are grouped by date. It then makes one calendar cell per day from
 * the per-day totals. The filter kept in the calendar data is later copied by onItemClick to build
 * a one-day timeline filter.
 */
package ru.dalretra.android.holders;

import android.database.Cursor;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.suggest.Report;
import ru.dalretra.android.support.Processor;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.CalendarView;

public class OutcomeCalendarViewHolder extends RecyclerViewHolder implements Report.Creator, CalendarView.OnItemClickListener {
    private final CalendarView mCalendarView;

    public OutcomeCalendarViewHolder(ViewGroup parent, int elementId) {
        super(parent);

        ViewGroup view = (ViewGroup) parent.findViewById(elementId);
        mCalendarView = new CalendarView(view.getContext());
        view.addView(mCalendarView);
    }

    public void reloadData() {
        // The currency is read on the calling thread, before the background work starts, and the
        // worker closure captures it.
        final Long currency = Profile.getUser().currency;

        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Any exception while loading is reported and the calendar keeps its old data,
                // since setData is only reached on success.
                try {
                    final CalendarView.Data data = loadCalendarData(currency);
                    // Views may only be touched on the UI thread, so setData and reloadData are
                    // posted there.
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCalendarView.setData(data);
                            mCalendarView.reloadData();
                        }
                    });
                } catch (Exception e) {
                    DalreTra.reportError(e);
                }
            }
        });

    }

    private void fetchItems(String sql, LinkedHashMap<Date, CalendarView.Item> items) {
        Cursor cursor = null;
        try {
            cursor = WorkWithDataBase.getDb().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Long date = ZenDate.parse(cursor.getString(0), "yyyy-MM-dd");
                    CalendarView.Item item = items.get(new Date(date.longValue()));
                    BigDecimal value = new BigDecimal(cursor.getString(1));
                    // конвертируем значение
                    value = Instrument.convert(value, cursor.getLong(2), Profile.getUser().getInstrument().lid);
                    item.outcome = item.outcome.add(value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private CalendarView.Data loadCalendarData(Long currency) {
        TransactionFilter data = new TransactionFilter();
        // Starts 14 days before the first day of the current week and spans 35 days, so the
        // calendar shows two past weeks, this week and two more; toDate itself is excluded by the
        // "<" in the query.
        data.fromDate = ZenDate.getDayWithOffset(ZenDate.getFirstDayOfWeek(new Date()), -14);
        data.toDate = ZenDate.getDayWithOffset(data.fromDate, 5 * 7);
        data.setDefaultAccounts();

        // Only uncommitted or planned rows with a positive outcome from the filter's default
        // accounts are counted.
        String sql = "(state IS NULL OR state = 'planned') "
                + "AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", data.fromDate) + "' "
                + "AND date < '" + ZenDate.format("_yyyy_-_MM_-_dd_", data.toDate) + "' "
                + "AND outcome > 0 "
                + "AND outcomeAccount IN ('" + (data.accounts.size() > 0 ? ZenUtils.join("', '", data.accounts) : "00000000-0000-0000-0000-000000000000") + "')";

        // Because groupForOperation groups by date, report.get(day) below returns a subreport
        // holding that day's total, and report.max and report.min bound the day totals for the
        // calendar's scale.
        Report report = new Report(currency, this);
        report.fetchData(sql, data);

        // ячейки календаря
        CalendarView.Data calendarData = new CalendarView.Data();
        calendarData.items = new ArrayList<>();
        calendarData.filter = data;
        calendarData.maxOutcome = report.max;
        calendarData.minOutcome = report.min;
        Date d = data.fromDate;
        // Steps one day at a time from fromDate up to toDate, giving 35 cells; a day with no
        // subreport or a null total keeps the item's default outcome.
        while (d.compareTo(data.toDate) < 0) {
            CalendarView.Item item = new CalendarView.Item(d);
            Report rep = report.get(d);
            if (rep != null) {
                if (rep.total != null) {
                    item.outcome = rep.total;
                }
            }
            item.setOnItemClickListener(this);
            calendarData.items.add(item);
            d = ZenDate.getDayWithOffset(d, 1);
        }
        return calendarData;
    }

    @Override
    public void onItemClick(final CalendarView.Item item) {
        // Assumes the current activity is a MainActivity; the cast throws otherwise.
        MainActivity activity = (MainActivity) DalreTra.getCurrentActivity();
        activity.selectMenuItem(TimelineFragment.class, new Processor<TimelineFragment>() {
            @Override
            public void onNext(TimelineFragment object) {
                TimelineFragment.Event postedEvent = new TimelineFragment.Event();
                postedEvent.tag = "ru.dalretra.android.DashboardFragment";
                // The calendar's filter is copied so that narrowing it to one day does not change
                // the filter stored in the calendar data.
                postedEvent.filter = new TransactionFilter(mCalendarView.getData().filter);
                postedEvent.filter.type = MoneyObject.Direction.outcome;
                postedEvent.filter.fromDate = item.date;
                // The range is [item.date, item.date + 1 day), one whole day; future transactions
                // are shown so planned spending on that day appears too.
                postedEvent.filter.toDate = ZenDate.getDayWithOffset(item.date, 1);
                postedEvent.filter.showFutureTransactions = true;
                postedEvent.post();
            }
        });
    }

    @Override
    public boolean shouldIncludeOperationInSubreport(Report report, MoneyOperation operation, Report subreport) {
        return true;
    }

    @Override
    public Object groupForOperation(Report report, MoneyOperation o, int groupIndex) {
        // Only group level 0 exists: operations are keyed by their date, and returning null stops
        // further nesting.
        return groupIndex == 0 ? o.date : null;
    }

    @Override
    public void processOperation(Report report, MoneyOperation operation, BigDecimal sum, boolean in, Report subreport) {
    }
}
