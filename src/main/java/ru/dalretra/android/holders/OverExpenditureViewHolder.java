/*
 * Compares spending in the last full week against the mean of up to five earlier weeks, and lists
 * the tags that changed most. reloadData runs fetchData on a background thread and passes its Data
 * to displayData on the UI thread. fetchData scans three months of committed transactions before
 * the start of the current week. It sorts amounts into week buckets: bucket 0 is the week just
 * before this week, and buckets 1..periodInWeeks are earlier weeks. From these it gets the overall
 * mean, the bucket-0 total and a per-tag change list. displayData fills the headline, two
 * proportional bars and at most three tag rows, and makes the tag list open the tag report.
 */
package ru.dalretra.android.holders;

import android.database.Cursor;
import androidx.percentlayout.widget.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.presentation.view.tagreport.TagReportFragment;
import ru.dalretra.android.suggest.TagDynamics;
import app.calendar.ForecastSummary;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;

public class OverExpenditureViewHolder extends RecyclerViewHolder {
    private TextView mTextLabel;
    private TextView mCurrLabel;
    private TextView mMeanLabel;
    private View mCurrBarView;
    private View mMeanBarView;
    private View mTagContainerHeader;
    private LinearLayout mTagContainer;

    /**
     * Row holder for one tag line of the change list; fillFields binds the three labels from the
     * inflated row layout.
     */
    public static class OverExpenditureNotificationTagItemViewHolder extends ViewHolder {
        public TextView titleLabel;
        public TextView sumLabel;
        public TextView percentLabel;

        @Override
        protected int getLayout() {
            return R.layout.widget_notification_over_expenditure_tag_item;
        }

        @Override
        protected void fillFields() {
            titleLabel = (TextView) view.findViewById(R.id.title_label);
            sumLabel = (TextView) view.findViewById(R.id.sum_label);
            percentLabel = (TextView) view.findViewById(R.id.percent_label);
        }
    }

    public OverExpenditureViewHolder(ViewGroup parentCard, int elementId) {
        super(parentCard);

        ViewGroup view = (ViewGroup) parentCard.findViewById(elementId);
        view.addView(ZenUtils.inflateLayout(R.layout.widget_notification_over_expenditure, view));
        mTextLabel = (TextView) itemView.findViewById(R.id.this_week_outcome);
        mCurrLabel = (TextView) itemView.findViewById(R.id.this_week_label);
        mMeanLabel = (TextView) itemView.findViewById(R.id.mean_week_label);
        mCurrBarView = itemView.findViewById(R.id.this_week_bar_view);
        mMeanBarView = itemView.findViewById(R.id.mean_week_bar_view);
        mTagContainerHeader = itemView.findViewById(R.id.tag_line_header);
        mTagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);

    mTextLabel.setText("sdfsdfsdfsd");
    }

    public void reloadData() {
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Data data = fetchData();
                DalreTra.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayData(data);
                    }
                });
            }
        });
    }

    private void displayData(final Data data) {
        BaseAdapter tagContainerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Shows at most three rows; with no data or no changes the count is 0, which also
                // hides the tag section further down.
                return data != null && data.changes != null ? Math.min(3, data.changes.size()) : 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                OverExpenditureNotificationTagItemViewHolder viewHolder = ViewHolder.getViewHolder(OverExpenditureNotificationTagItemViewHolder.class, convertView, parent);
                TagItem item;
                // changes is sorted from the largest increase to the largest decrease. When
                // spending is at or above the mean the first rows are taken, otherwise it is read
                // from the end. For example, for [+50, +10, -5, -30] with curr below mean,
                // positions 0, 1, 2 show -30, -5, +10.
                if (data.curr.compareTo(data.mean) >= 0) {
                    item = data.changes.get(position);
                } else {
                    item = data.changes.get(data.changes.size() - position - 1);
                }
                String title;
                switch (item.id) {
                    case "00000000-0000-0000-0000-000000000000":
                        title = ZenUtils.getString(R.string.tag_noCategory);
                        break;

                    case "00000000-0000-0000-0000-000000000001":
                        title = ZenUtils.getString(R.string.transfer);
                        break;

                    default:
                        Tag tag = SessionCache.getTagById(item.id);
                        title = tag != null ? tag.title : ZenUtils.getString(R.string.tag_noCategory);
                        break;
                }
                viewHolder.titleLabel.setText(title);
                viewHolder.percentLabel.setText(ZenUtils.getFormattedSum(item.percent, BigDecimal.TEN, true, 1) + "%");
                String sum = ZenUtils.getFormattedSum(item.sum.abs());
                // A positive change means more spending than the mean and is drawn red with "+";
                // zero or negative is drawn green with the minus symbol, and the absolute value is
                // printed in both cases.
                if (item.sum.signum() > 0) {
                    viewHolder.sumLabel.setTextColor(ZenUtils.getColor(R.color.red));
                    viewHolder.sumLabel.setText("+" + sum);
                } else {
                    viewHolder.sumLabel.setTextColor(ZenUtils.getColor(R.color.green));
                    viewHolder.sumLabel.setText(ZenUtils.MINUS_SYMBOL + sum);
                }
                return viewHolder.view;
            }
        };

        mTagContainer.setAdapter(tagContainerAdapter);
        mTagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DalreTra.logAnalyticsEvent("Notifications", "weekly_change", null);
                TagReportFragment.ReportSavedState event = new TagReportFragment.ReportSavedState();
                // The report is opened on outgoing amounts from active accounts, grouped by the
                // ForecastSummary period class; the state is loaded before the fragment is shown.
                event.setFilter(new TransactionFilter());
                event.getFilter().addActiveAccounts();
                event.getFilter().direction = MoneyObject.Direction.outcome;
                event.getFilter().groupPeriodClass = ForecastSummary.class;
                // The card sums the last full week, so the report opens one week back.
                event.setTabIndex(-1);
                event.load();
                MainActivity activity = getActivity();
                if(activity != null) {
                    activity.showFragment(TagReportFragment.class, null);
                }
            }
        });

        // fetchData returns an empty Data when the query has no rows or fails, so both totals are
        // defaulted to zero before they are compared and formatted below.
        if (data.curr == null) {
            data.curr = BigDecimal.ZERO;
        }
        if (data.mean == null) {
            data.mean = BigDecimal.ZERO;
        }

        if (tagContainerAdapter.getCount() == 0) {
            mTagContainerHeader.setVisibility(View.GONE);
            mTagContainer.setVisibility(View.GONE);
        } else {
            tagContainerAdapter.notifyDataSetChanged();
            mTagContainerHeader.setVisibility(View.VISIBLE);
            mTagContainer.setVisibility(View.VISIBLE);
        }

        // The headline picks the outcome text when the last week is above the mean and the income
        // text otherwise, and prints the unsigned difference.
        if (data.curr.compareTo(data.mean) > 0) {
            mTextLabel.setText(ZenUtils.getString(R.string.timeline_thisWeekOutcome, ZenUtils.getFormattedSumUnsigned(data.curr.subtract(data.mean), BigDecimal.TEN, null)));
            mCurrBarView.setBackgroundColor(ZenUtils.getColor(R.color.pink_light));
        } else {
            mTextLabel.setText(ZenUtils.getString(R.string.timeline_thisWeekIncome, ZenUtils.getFormattedSumUnsigned(data.curr.subtract(data.mean), BigDecimal.TEN, null)));
            mCurrBarView.setBackgroundColor(ZenUtils.getColor(R.color.green_light));
        }
        setSum(mCurrLabel, data.curr);
        setSum(mMeanLabel, data.mean);
        float currValue  = data.curr.floatValue();
        float meanValue = data.mean.floatValue();
        // The larger value fills 100% of the width. With curr 150 and mean 100 the bars get 1.0
        // and about 0.667. If both are 0, maxValue becomes 1 so the division stays defined and
        // both bars get 0.
        float maxValue = Math.max(currValue, meanValue);
        if (maxValue == 0) {
            maxValue = 1;
        }
        ((PercentRelativeLayout.LayoutParams) mCurrBarView.getLayoutParams()).getPercentLayoutInfo().widthPercent = currValue / maxValue;
        ((PercentRelativeLayout.LayoutParams) mMeanBarView.getLayoutParams()).getPercentLayoutInfo().widthPercent = meanValue / maxValue;
        // The percent width is changed in place on the existing layout params, so a new layout
        // pass must be requested for it to take effect.
        mCurrBarView.requestLayout();
        mMeanBarView.requestLayout();
    }

    private Data fetchData() {

        Date beginCurrWeek = ZenDate.getFirstDayOfWeek(new Date());

        TransactionFilter data = new TransactionFilter();
        // The same filter supplies the account ids for the SQL and is passed to getAmounts when
        // each row's amounts are computed.
        data.addActiveAccounts();

        String accountString = ZenUtils.joinUids(data.accountIds);
        // Only rows whose income and outcome accounts are equal and belong to an active account
        // are counted; the same criteria set the start date for periodInWeeks.
        String criteria = "incomeAccount = outcomeAccount "
                + "AND (incomeAccount IN " + accountString + " OR outcomeAccount IN " + accountString + ")";

        int periodInWeeks = 1;
        Date firstDate = Transaction.queryMinDate(criteria);
        if (firstDate != null) {
            // The number of past weeks used for the mean is the whole weeks from the first
            // matching transaction to the start of this week, rounded up, less the last full week
            // (bucket 0), and clamped to 1..5.
            // 604800000 is the number of milliseconds in one week.
            periodInWeeks = Math.max(1, Math.min(5, (int) Math.ceil((double) (beginCurrWeek.getTime() - firstDate.getTime()) / (double) 604800000) - 1));
        }

        Long instrumentId = SessionCache.getUser().currency;
        Cursor cursor = null;


        // The window ends just before the current week starts, so the current week's transactions
        // are never read, and only weeksAgo values up to periodInWeeks are used from the three
        // months fetched.
        String sql = "SELECT income, incomeAccount, outcome, outcomeAccount, date, tag, reminderMarker FROM `transaction` "
                + "WHERE state IS NULL AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getMonthWithOffset(beginCurrWeek, -3)) + "' "
                + "AND date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", beginCurrWeek) + "' "
                + "AND " + criteria;

        Transaction operation;
        try {
            cursor = DatabaseManager.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // Reused for every row: getAmounts writes into these two slots, and only slot 1 is
                // read as this row's amount.
                BigDecimal[] array = new BigDecimal[] { null, null };
                operation = new Transaction();
                HashMap<String, ArrayList<BigDecimal>> tagStat = new HashMap<>();
                HashMap<String, TagItem> changes = new HashMap<>();

                BigDecimal currWeek = BigDecimal.ZERO;
                ArrayList<BigDecimal> totalArray = getSumArray(periodInWeeks);
                ArrayList<BigDecimal> tagArray;

                do {
                    operation.income = ObjectTable.readCursor(BigDecimal.class, cursor, 0);
                    operation.incomeAccount = ObjectTable.readCursor(String.class, cursor, 1);
                    operation.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 2);
                    operation.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
                    operation.reminderMarker = ObjectTable.readCursor(String.class, cursor, 6);
                    operation.setTagsFromString(ObjectTable.readCursor(String.class, cursor, 5));
                    operation.date = ZenDate.getDayWithOffset(ObjectTable.readCursor(Date.class, cursor, 4), 0);

                    operation.getAmounts(instrumentId, data, array);
                    String tag = operation.getFirstTag() != null ? operation.getFirstTag().id : "00000000-0000-0000-0000-000000000000";
                    // Because every date is strictly before beginCurrWeek, the difference is
                    // positive and weeksAgo ends at 0 or more. A date 3 days back gives ceil(3/7)
                    // = 1, so bucket 0; a date 10 days back gives 2, so bucket 1, stored at index
                    // 0 of the arrays.
                    int weeksAgo = (int) Math.ceil((double) (beginCurrWeek.getTime() - operation.date.getTime()) / (double)604800000);
                    weeksAgo--;
                    if (weeksAgo <= periodInWeeks) {
                        // A bucket-0 row adds to the tag's change entry and to the bucket-0 total;
                        // a row with a null amount is ignored.
                        if (weeksAgo == 0 && array[1] != null) { //curr week
                            TagItem item = changes.get(tag);
                            if (item == null) {
                                item = new TagItem();
                                item.id = tag;
                                item.percent = ZenUtils.HUNDRED;
                                item.sum = array[1];
                                changes.put(tag, item);
                            } else {
                                item.sum = item.sum.add(array[1]);
                            }
                            currWeek = currWeek.add(array[1]);
                        } else if (weeksAgo != 0) { //previous weeks
                            tagArray = tagStat.get(tag);
                            if (tagArray == null) {
                                // Each tag gets its own periodInWeeks-long array of zeros, so a
                                // week with no spending on that tag still counts in its mean.
                                tagArray = getSumArray(periodInWeeks);
                                tagStat.put(tag, tagArray);
                            }
                            if (array[1] != null) {
                                tagArray.set(weeksAgo - 1, tagArray.get(weeksAgo - 1).add(array[1]));
                                totalArray.set(weeksAgo - 1, totalArray.get(weeksAgo - 1).add(array[1]));
                            }
                        }
                    }
                } while (cursor.moveToNext());

                BigDecimal mean;
                for (String tag : tagStat.keySet()) {
                    tagArray = tagStat.get(tag);
                    mean = getMean(tagArray);
                    // Tags whose mean over past weeks is zero keep their bucket-0 entry unchanged:
                    // sum as spent and percent 100.
                    if (mean.signum() != 0) {
                        TagItem item = changes.get(tag);
                        if (item == null) {
                            item = new TagItem();
                            item.id = tag;
                            item.percent = ZenUtils.HUNDRED;
                            // A tag spent in past weeks but not in bucket 0 gets a drop of the
                            // whole mean, stored as a negative sum.
                            item.sum = mean.negate();
                            changes.put(tag, item);
                        } else {
                            BigDecimal diff = item.sum.subtract(mean);
                            // Example: bucket 0 holds 150 and the mean is 100, so diff = 50 and
                            // percent = |50 / 100| × 100 = 50. DECIMAL128 keeps the division from
                            // throwing on a non-terminating quotient.
                            item.percent = diff.divide(mean, MathContext.DECIMAL128).multiply(ZenUtils.HUNDRED, MathContext.DECIMAL128).abs();
                            item.sum = diff;
                        }
                    }
                }

                ArrayList<TagItem> result = new ArrayList<>();
                for (TagItem change : changes.values()) {
                    // Changes smaller than 0.01 in absolute value are dropped so they don't show
                    // as zero rows.
                    if (Math.abs(change.sum.doubleValue()) >= 0.01) {
                        result.add(change);
                    }
                }
                Collections.sort(result, new Comparator<TagItem>() {
                    @Override
                    public int compare(TagItem lhs, TagItem rhs) {
                        // Sorts in descending order of sum, so increases come first and the
                        // largest decrease comes last, which the row order in displayData relies
                        // on.
                        return rhs.sum.compareTo(lhs.sum);
                    }
                });

                Data data1 = new Data();
                data1.mean = getMean(totalArray);
                data1.curr = currWeek;
                data1.changes = result;
                return data1;
            }
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Data();
    }

    private static ArrayList<BigDecimal> getSumArray(int length) {
        ArrayList<BigDecimal> result = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            result.add(BigDecimal.ZERO);
        }
        return result;
    }

    private static BigDecimal getMean(ArrayList<BigDecimal> array) {
        // The value used is the first element TagDynamics.getStatistics returns for the bucket
        // array.
        return new BigDecimal(TagDynamics.getStatistics(array, null)[0]);
    }

    private void setSum(TextView label, BigDecimal sum) {
        // Sums above one million are shown in thousands with a "K" suffix; for example, 2 500 000
        // is formatted from 2500.
        if (sum.compareTo(ZenUtils.MILLION) > 0) {
            label.setText(ZenUtils.getFormattedSumUnsigned(sum.divide(ZenUtils.THOUSAND, MathContext.DECIMAL128), BigDecimal.ZERO, null) + "K");
        } else {
            label.setText(ZenUtils.getFormattedSumUnsigned(sum, BigDecimal.TEN, null));
        }
    }

    /**
     * curr and mean may be null when fetchData found no rows, and changes is null then too.
     */
    private class Data {
        public BigDecimal mean;
        public BigDecimal curr;
        public ArrayList<TagItem> changes;
    }

    /**
     * percent is the absolute change as a percentage of the tag's mean, or 100 when one side is
     * missing; sum is the signed change, or the whole bucket-0 spend when the tag has no mean.
     */
    public static class TagItem {
        public String id;
        public BigDecimal percent;
        public BigDecimal sum;
    }
}
