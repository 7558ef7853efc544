/*
 * Shows a pie chart of the current month's outcome and opens the tag report when any part of it is
 * tapped. The constructor puts the chart in the given container with an empty adapter, so a
 * placeholder is drawn until reloadData() runs. reloadData() builds the report on a background
 * thread and then installs a new PieChartWidgetAdapter on the UI thread. The adapter turns the
 * report into the chart's title, sum and coloured slices. Taps on the container, the chart and a
 * single slice all lead to the same onClick().
 */
package ru.dalretra.android.holders;

import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.fragments.TagReportFragment;
import ru.dalretra.android.suggest.Month;
import ru.dalretra.android.suggest.Period;
import ru.dalretra.android.suggest.report.Report;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.PieChart;

public class PieChartViewHolder extends RecyclerViewHolder
{
    private final PieChart mPieChartView;

    public PieChartViewHolder(ViewGroup parent, int containerId)
    {
        super(parent);

        ViewGroup container = (ViewGroup)parent.findViewById(containerId);
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PieChartViewHolder.this.onClick();
            }
        });

        mPieChartView = new PieChart(container.getContext());
        mPieChartView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View pieChart)
            {
                PieChartViewHolder.this.onClick();
            }
        });
        mPieChartView.setOnItemClickListener(new PieChart.OnItemClickListener()
        {
            @Override
            public void onItemClicked(PieChart pieChart, PieChart.Item item)
            {
                PieChartViewHolder.this.onClick();
            }
        });
        container.addView(mPieChartView);
        // With a null report the adapter gives a sum of "0", an empty title and one background
        // slice, and these stay on screen until reloadData() replaces the adapter.
        mPieChartView.setAdapter(new PieChartWidgetAdapter(null));
        mPieChartView.reloadData(true);
    }

    public void reloadData()
    {
        // Only the finished report passes to the UI thread, and the chart is only touched there.
        DalreTra.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                final TransactionFilter filter = new TransactionFilter();
                filter.type = MoneyObject.Direction.outcome;
                filter.setDefaultAccounts();

                final Report report = loadPieChartData(filter);
                DalreTra.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPieChartView.setAdapter(new PieChartWidgetAdapter(report));
                        mPieChartView.reloadData(false);
                    }
                });
            }
        });
    }

    private Report loadPieChartData(TransactionFilter filter)
    {
        Period mCurrentPeriod = new Month(new Date()).periodWithOffset(0);

        // mCurrentPeriod is used twice: it builds the fetch predicate for this single period, and
        // it is the key used to look up the result.
        Report current = new Report(filter, 0);
        current.fetchData(TransactionFilter.getPredicateForPeriods(
            new Period[] { mCurrentPeriod }));

        Report report = (Report)current.get(mCurrentPeriod);
        // When get() yields null, calculateItems() is skipped and the null goes to the adapter,
        // which shows its empty state.
        if (report != null) report.calculateItems();

        return report;
    }

    private class PieChartWidgetAdapter extends PieChart.Adapter
    {
        private Report mCurrentReport;

        public PieChartWidgetAdapter(Report report)
        {
            mCurrentReport = report;
        }

        @Override
        public PieChart.Info getInfo(PieChart pieChart)
        {
            PieChart.Info info = new PieChart.Info();
            if (mCurrentReport != null)
            {
                Month month = new Month(new Date());
                int currentYear = month.year;
                // Keeps the last two digits of the year. For a year ending in 05, subtracting
                // hundreds * 100 leaves 5, which gets a leading zero so the title ends in '05.
                int hundreds = currentYear / 100;
                currentYear = currentYear - hundreds * 100;
                info.title = ZenUtils.capitalize(
                    ZenUtils.getMonthFullTitle(month.month - 1)) +
                    " '" + (currentYear < 10? "0" : "") +
                    String.valueOf(currentYear);
                info.sum = ZenUtils.getFormattedSum(mCurrentReport.total, BigDecimal.TEN, true);
                info.selection = ZenUtils.getString(R.string.outcome);
            }
            else
            {
                info.sum = "0";
                info.title = "";
            }

            return info;
        }

        @Override
        public PieChart.Item[] getItems(PieChart pieChart)
        {
            // A null report and a report with no slices are handled the same way: one placeholder
            // item covering the whole circle, 0 to 2π, in the background colour.
            PieChart.Item[] items = (mCurrentReport == null? null: mCurrentReport.pieItems);
            if (items == null || items.length == 0)
            {
                items = new PieChart.Item[] {
                    new PieChart.Item(0, 2 * Math.PI, .75f, 1, ZenUtils.getColor(R.color.background), null)
                };
            }
            else
            {
                colorItems(items, 0, 0);
            }
            return items;
        }
    }

    /**
     * Walks the slice tree depth first. Top-level slices take PieChart.getColor(i) by position, so
     * parentColor is ignored at level 0. Each nested slice takes its parent's colour darkened by
     * its position plus one, so the first child uses step 1 and the second uses step 2. A null
     * items array ends the recursion.
     */
    private void colorItems(PieChart.Item[] items, int parentColor, int level)
    {
        if (items == null) return;
        for (int i = 0; i < items.length; ++i)
        {
            PieChart.Item item = items[i];
            if (level == 0) item.color = PieChart.getColor(i);
            else item.color = ZenUtils.getDarkenedColor(parentColor, i + 1);
            colorItems(item.items, item.color, level + 1);
        }
    }

    /**
     * Posts an outcome filter over the default accounts with the pie chart turned on, then
     * switches the menu to the tag report. If no MainActivity is found, the event is still posted
     * but no navigation happens.
     */
    private void onClick()
    {
        TagReportFragment.Event event = new TagReportFragment.Event();
        event.filter = new TransactionFilter();
        event.filter.setDefaultAccounts();
        event.filter.type = MoneyObject.Direction.outcome;
        event.showPieChart = true;
        event.postSticky();
        MainActivity activity = getActivity();
        if (activity != null) activity.selectMenuItem(TagReportFragment.class, null);
    }
}
