/*
 * Shows monthly transaction sums for one selected type (outcome, income, net or balance) as a
 * horizontally scrolling bar chart, plus a least-squares trend over a chosen number of recent
 * months. Background PeriodTask runs query transactions for a month range, add them up per month,
 * fill in empty months, and derive each month's balance backwards from the current account
 * balances. The results go into a shared TrendSums tree (sumTree), keyed first by YearMonth and
 * then by type key. BarAdapter reads that tree to bind bars and queues more PeriodTasks when the
 * user scrolls to months before the loaded range. updateRange keeps minValue/maxValue in step with
 * the visible columns so that every bar and the zero-line separator use the same scale.
 */
package app.screens;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.calendar.Node;
import app.calendar.YearMonth;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

/**
 * Extends TransactionFilterFragment, which supplies filter, defaultFilter, enqueueTask and the
 * ReportTask queueing that addTask below customises.
 */
public class TrendFragment extends TransactionFilterFragment {

    private RecyclerView barChartView;

    /**
     * Type keys used as the second level of the sum tree; 0 to 3 also match type-picker positions,
     * because onItemSelected stores the position directly as selectedType.
     */
    private static final Integer KEY_OUTCOME = 0;
    private static final Integer KEY_INCOME = 1;
    private static final Integer KEY_NET = 2; // income - outcome
    private static final Integer KEY_BALANCE = 3;
    /**
     * Holds each month's net transfer flow, which is used only to step balances back by one month;
     * as 10 it never collides with a pickable type.
     */
    private static final Integer KEY_TRANSFER = 10;

    private BarAdapter adapter;

    private TextView monthPercentLabel;
    private TextView totalPercentLabel;
    private TextView meanLabel;
    private TextView periodLabel;

    private View separator;

    /**
     * Value range of the currently visible columns, shared by every bar bind and by layoutChart;
     * null means no range has been set yet.
     */
    BigDecimal minValue;
    BigDecimal maxValue;
    /**
     * Type key whose sums are charted and trended; tasks capture its value when they are queued,
     * so later changes don't affect them.
     */
    Integer selectedType = KEY_OUTCOME;
    /**
     * Root of the per-month sums, read by the adapter and by computeTrend; null until data has
     * been loaded.
     */
    TrendSums sumTree;
    /**
     * Number of months in the trend window; 2 matches period-picker position 0.
     */
    int periodMonths = 2;

    private View trendContainer;

    /**
     * Background job that loads one month range [startDate, endDate) into node: run aggregates the
     * matching transactions per month, and fillMonths finalises months newest to oldest. endDate
     * is exclusive and acts as the anchor month whose balance seeds the one before it; subclasses
     * observe each finished month through onMonthReady.
     */
    abstract class PeriodTask extends ReportTask {
        YearMonth startDate;
        YearMonth endDate;
        /**
         * Months to query; built lazily in run, so addTask can still widen startDate/endDate while
         * the task waits in the queue.
         */
        Set loadedDates;
        /**
         * Read once at construction, through the lazy getter of the tree.
         */
        final Long userId;
        final TrendSums node;

        public PeriodTask(TrendSums node, TransactionFilter filter, YearMonth startDate, YearMonth endDate) {
            // With no shared tree, the task writes into a private TrendSums of its own.
            this.node = node != null ? node : new TrendSums();
            this.filter = filter;
            this.startDate = startDate;
            this.endDate = endDate;
            userId = this.node.getUserId();
        }

        /**
         * Hook called once per finished month, on the worker thread, with the value putChild
         * returned for that month.
         */
        protected void onMonthReady(YearMonth month, TrendSums txByDate) {
        }

        /**
         * Completes the months from just below the next already-finished month (or endDate) down
         * to startDate, newest first, because each balance needs the month after it. Example:
         * endDate June, rows only in May, startDate May: the forward scan stops at June, June
         * (from txByDate or node) becomes the anchor, then only May is computed.
         */
        private void fillMonths(YearMonth startDate, TrendSums txByDate) throws Exception {
            YearMonth start = startDate;
            // Scans forward until a month that already has a net sum or until endDate, to find
            // where the previous call stopped.
            do {
                start = start.shift(1);
            } while (start.monthsSince(endDate) < 0 && txByDate.descend(start, KEY_NET) == null);

            start = ZenUtils.minOf(new YearMonth[]{start, endDate});
            // Anchor month: this run's own sums first, else whatever the shared tree already holds
            // from earlier loads.
            TrendSums sumByDate = (TrendSums) txByDate.child(start);
            if (sumByDate == null)
                sumByDate = (TrendSums) node.child(start);

            // Walks back one month at a time; months without transactions get a fresh node, so the
            // chart has no gaps.
            for (; ; ) {
                start = start.shift(-1);

                TrendSums txSums = (TrendSums) txByDate.child(start);
                if (txSums == null)
                    txByDate.putChild(start, txSums = new TrendSums());

                TrendSums incomes = (TrendSums) txSums.child(KEY_INCOME);
                TrendSums outcomes = (TrendSums) txSums.child(KEY_OUTCOME);

                BigDecimal netSum;
                // Net = income − outcome, with a missing side counted as zero.
                if (incomes != null && incomes.getSum() != null)
                    netSum = incomes.getSum();
                else {
                    netSum = BigDecimal.ZERO;

                    // Stores explicit zero income/outcome so the month has a value under every
                    // type key.
                    if (incomes == null)
                        txSums.addSum(KEY_INCOME, BigDecimal.ZERO);
                }

                if (outcomes != null && outcomes.getSum() != null)
                    netSum = netSum.subtract(outcomes.getSum());
                else if (outcomes == null)
                    txSums.addSum(KEY_OUTCOME, BigDecimal.ZERO);

                txSums.addSum(KEY_NET, netSum);

                BigDecimal balance = null;
                // The current month and later months take the live account balances; earlier
                // months take the following month's balance minus that month's transfer flow.
                if (start.compareMonth(node.getToday()) >= 0) {
                    balance = sumAccountBalances(filter, userId);
                } else if (sumByDate != null) {
                    balance = computeBalance(sumByDate);
                }

                // A month with no derivable balance (no anchor and before the current month) ends
                // the whole run through the catch in run.
                if (balance != null)
                    txSums.addSum(KEY_BALANCE, balance);
                else throw new Exception("Null balance sum");

                // Publishes the month into the shared tree before the next, older month uses it as
                // its anchor.
                onMonthReady(start, (TrendSums) node.putChild(start, txSums));

                // The parameter startDate, not the field, bounds this pass.
                if (start.compareMonth(startDate) <= 0)
                    break;

                // This month becomes the anchor for the next, older month.
                sumByDate = txSums;
            }
        }

        @Override
        public void run() {
            // Months from startDate up to, but not including, endDate.
            if (loadedDates == null) {
                loadedDates = Collections.synchronizedSet(new HashSet<>());
                for (YearMonth i = startDate; i.compareMonth(endDate) < 0; i = i.shift(1)) {
                    loadedDates.add(i);
                }
            }
            // Only rows with a null state; the date, tag and account conditions come from the
            // filter helpers.
            String sql = "SELECT income, incomeAccount, outcome, outcomeAccount, date FROM `transaction` WHERE state IS NULL AND ";
            sql += ZenUtils.joinConditions(true, TransactionFilter.buildDateSql(loadedDates), TransactionFilter.buildTagSql(filter), TransactionFilter.buildAccountSql(filter));
            // Newest first, so a change of month means every row of the newer month has been added
            // up.
            sql += "ORDER BY date DESC";

            YearMonth firstMonth = null;
            TrendSums txByDate = new TrendSums();
            Cursor c = null;
            try {
                c = DatabaseManager.getDatabase().rawQuery(sql, null);
                if (c.moveToFirst()) {
                    BigDecimal[] amounts = new BigDecimal[2];
                    Transaction t = new Transaction();

                    do {
                        // A cancelled task stops without finishing its months; the finally block
                        // still closes the cursor.
                        if (isCancelled())
                            return;

                        t.income = ObjectTable.readCursorValue(BigDecimal.class, c, 0);
                        t.incomeAccount = ObjectTable.readCursorValue(String.class, c, 1);
                        t.outcome = ObjectTable.readCursorValue(BigDecimal.class, c, 2);
                        t.outcomeAccount = ObjectTable.readCursorValue(String.class, c, 3);
                        t.date = ObjectTable.readCursorValue(Date.class, c, 4);

                        YearMonth month = new YearMonth(t.date);

                        // sums of the transaction's month
                        TrendSums monthSums = (TrendSums) txByDate.child(month);
                        if (monthSums == null)
                            txByDate.putChild(month, monthSums = new TrendSums());

                        // transfers
                        filter.hasTags = true;
                        // The same transaction is read twice with the filter's hasTags flag
                        // switched; with true, the two amounts are added up as signed transfer
                        // flow (in minus out). The filter object is changed here, so each task
                        // needs its own copy.
                        t.getAmounts(userId, filter, amounts);
                        if (amounts[0] != null)
                            monthSums.addSum(KEY_TRANSFER, amounts[0]);
                        if (amounts[1] != null)
                            monthSums.addSum(KEY_TRANSFER, amounts[1].negate());

                        // income, outcome
                        filter.hasTags = false;
                        // With hasTags false, the amounts count as income and outcome for the type
                        // keys.
                        t.getAmounts(userId, filter, amounts);
                        if (amounts[0] != null)
                            monthSums.addSum(KEY_INCOME, amounts[0]);
                        if (amounts[1] != null)
                            monthSums.addSum(KEY_OUTCOME, amounts[1]);

                        // When the month changes, the newer month is complete, so it and any empty
                        // months above it are finalised.
                        if (firstMonth == null)
                            firstMonth = month;
                        else if (!ZenUtils.valuesEqual(firstMonth, month)) {
                            fillMonths(firstMonth, txByDate);
                            firstMonth = month;
                        }
                    } while (c.moveToNext());
                }

                // Finalises everything left down to startDate, including empty months below the
                // last row.
                fillMonths(startDate, txByDate);
            } catch (Exception e) {
                // Errors are reported, not rethrown, so a failed task leaves its months unfilled.
                DalreTra.reportError(e);
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Balance at the end of the month before balanceSums: its balance minus its transfer flow.
     * Example: balance 1000 and transfers +200 give 800. Returns null when no balance is stored.
     */
    private static BigDecimal computeBalance(TrendSums balanceSums) {
        TrendSums balanceNode = (TrendSums) balanceSums.child(KEY_BALANCE);
        TrendSums transferNode = (TrendSums) balanceSums.child(KEY_TRANSFER);
        BigDecimal balance = null;
        if (balanceNode != null && balanceNode.getSum() != null) {
            balance = balanceNode.getSum();

            if (transferNode != null && transferNode.getSum() != null)
                balance = balance.subtract(transferNode.getSum());
        }

        return balance;
    }

    /**
     * Adds up the current balances of the filter's accounts, or of every cached account when the
     * filter names none; IDs with no cached account are skipped. An empty set gives zero.
     */
    private static BigDecimal sumAccountBalances(TransactionFilter filter, Long userId) {
        BigDecimal sum = BigDecimal.ZERO;

        Set<String> accountIds;
        if (filter != null && filter.accountIds != null && filter.accountIds.size() > 0)
            accountIds = filter.accountIds;
        else
            accountIds = SessionCache.accounts.keySet();

        for (String accountId : accountIds) {
            Account account = SessionCache.getAccountById(accountId);
            if (account == null)
                continue;

            sum = sum.add(account.getBalanceInInstrument(userId));
        }

        return sum;
    }

    /**
     * Tree node shared between background tasks and the UI thread; the overridden accessors
     * synchronize on the node. For YearMonth keys it tracks the bounds of the months stored:
     * latestDate keeps the ZenUtils.minOf of the keys and earliestDate the maxOf.
     */
    public static class TrendSums extends Node {
        /**
         * Lazy values with double-checked locking; volatile makes a value set on one thread
         * visible on others.
         */
        private volatile Long userId;
        private volatile YearMonth today;
        private YearMonth earliestDate;
        private YearMonth latestDate;

        /**
         * Locks on this node so tasks writing and the adapter reading don't interleave inside
         * Node.
         */
        @Override
        public synchronized Node child(Object key) {
            return super.child(key);
        }

        @Override
        public synchronized Node descend(Object... keys) {
            return super.descend(keys);
        }

        @Override
        public synchronized Node putChild(Object key, Node node) {
            // Only month keys move the bounds; type keys at the lower level leave them unchanged.
            if (key != null && key.getClass() == YearMonth.class) {
                YearMonth ym = (YearMonth) key;
                latestDate = ZenUtils.minOf(new YearMonth[]{latestDate, ym});
                earliestDate = ZenUtils.maxOf(new YearMonth[]{earliestDate, ym});
            }
            return super.putChild(key, node);
        }

        /**
         * The current month, fixed at first use, so a task doesn't see the month change partway
         * through.
         */
        public YearMonth getToday() {
            if (today == null)
                synchronized (this) {
                    if (today == null)
                        today = new YearMonth(new Date());
                }
            return today;
        }

        public TrendSums() {
        }

        public synchronized YearMonth getLatestDate() {
            return latestDate;
        }

        /**
         * Queries the session for the current user once and caches its lid.
         */
        public Long getUserId() {
            if (userId == null)
                synchronized (this) {
                    if (userId == null)
                        userId = SessionCache.getCurrentUser().lid;
                }
            return userId;
        }

        public synchronized BigDecimal getSum() {
            return sum;
        }

        public synchronized YearMonth getEarliestDate() {
            return earliestDate;
        }

        /**
         * Adds sum to the child under key, creating it at zero first; a null sum counts as zero.
         * maxAmount keeps the largest single amount added. Returns the child.
         */
        public synchronized TrendSums addSum(Object key, BigDecimal sum) {
            if (sum == null)
                sum = BigDecimal.ZERO;
            TrendSums child = (TrendSums) child(key);
            if (child == null) {
                child = new TrendSums();
                // Starts at zero so the add below never meets a null.
                child.sum = BigDecimal.ZERO;
                putChild(key, child);
            }
            // Also locks the child, because getSum on the child locks only the child.
            synchronized (child) {
                child.sum = child.sum.add(sum);
            }

            if (child.maxAmount == null || child.maxAmount.compareTo(sum) < 0)
                child.maxAmount = sum;

            return child;
        }

        /**
         * Moves latestDate to a requested earlier month before its load finishes, so loadNode
         * queues one task for it and not one per bind.
         */
        public synchronized void updateLatest(YearMonth latestDate) {
            this.latestDate = ZenUtils.minOf(new YearMonth[]{this.latestDate, latestDate});
        }
    }

    /**
     * Maps positions to months in reverse: position 0 is endDate and each following position is
     * one month earlier.
     */
    class BarAdapter extends RecyclerView.Adapter {
        /** The fragment of this adapter; the loader tasks publish their sums through it. */
        final TrendFragment trend = TrendFragment.this;
        /**
         * Inclusive bounds of the chart; both must be set or the adapter is empty.
         */
        YearMonth startDate;
        YearMonth endDate;
        /**
         * Months back from endDate; months after endDate clamp to 0.
         */
        private int getIndex(YearMonth date) {
            return Math.max(0, endDate.monthsSince(date));
        }

        private YearMonth getDate(int index) {
            return endDate.shift(-index);
        }

        @Override
        public int getItemCount() {
            // Inclusive count: January to June gives 5 + 1 = 6 items.
            return startDate != null && endDate != null ? endDate.monthsSince(startDate) + 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            // The month index serves as the stable ID, so a column keeps its ID when the range
            // grows.
            return getDate(position).monthIndex();
        }

        public BarAdapter() {
            setHasStableIds(true);
        }

        @Override
        public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BarViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BarViewHolder) holder, position);
        }

        /**
         * Returns the selected type's sums for a month, or null if not loaded yet. A month earlier
         * than the lowest loaded one queues a PeriodTask over [date, latestDate), where latestDate
         * is the anchor; the task is built with a copy of the filter because it changes hasTags.
         */
        private TrendSums loadNode(YearMonth date) {
            TrendSums node = sumTree != null ? (TrendSums) sumTree.child(date) : null;
            YearMonth latestDate = sumTree != null ? sumTree.getLatestDate() : null;

            if (node == null && latestDate != null && latestDate.compareMonth(date) > 0) {
                // Recorded before queueing, so binding the next older month asks only for the gap
                // between them.
                sumTree.updateLatest(date);
                final Integer key = selectedType;
                enqueueTask(new PeriodTask(sumTree, new TransactionFilter(filter), date, latestDate) {
                    private boolean changed;

                    @Override
                    protected void execute() {
                        // Rescales and rebinds only when a month really changed and the user has
                        // stopped scrolling, so columns don't jump mid-fling.
                        if (barChartView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && changed)
                            onFilterChanged(false);
                    }

                    @Override
                    protected void onMonthReady(YearMonth month, TrendSums txByDate) {
                        // Compares, under the key captured at queue time, the sums in the shared
                        // tree with those in the value passed in; only a difference triggers a
                        // refresh.
                        TrendSums oldNode = (TrendSums) node.child(month);
                        oldNode = oldNode != null ? (TrendSums) oldNode.child(key) : null;
                        txByDate = txByDate != null ? (TrendSums) txByDate.child(key) : null;

                        BigDecimal oldSum = txByDate != null ? txByDate.getSum() : null;
                        BigDecimal newSum = oldNode != null ? oldNode.getSum() : null;

                        if (!ZenUtils.valuesEqual(oldSum, newSum)) {
                            changed = true;
                            DalreTra.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the redraw until a range exists, since bind scales
                                    // against it.
                                    if (maxValue != null && minValue != null)
                                        BarAdapter.this.notifyItemChanged(BarAdapter.this.getIndex(month));
                                }
                            });
                        }
                    }
                });
            }

            // node is null here, so the null passes straight through.
            return node != null ? (TrendSums) node.child(selectedType) : node;
        }

        public void bindItem(BarViewHolder holder, int position) {
            YearMonth date = getDate(position);
            // A January column shows its year instead of the month name, which marks year
            // boundaries; month is 1-based, so the name lookup uses month − 1.
            if (date.month == 1) {
                holder.monthLabel.setText(String.valueOf(date.year));
            } else {
                holder.monthLabel.setText(ZenUtils.capitalize(ZenUtils.getShortMonthName(date.month - 1)));
            }

            TrendSums node = loadNode(date);

            // Unloaded months keep their column with the bars and amount hidden
            // (setBarsVisible(true) hides them).
            if (node != null) {
                holder.bind(maxValue, minValue, node.getSum());
                holder.setBarsVisible(false);
            } else
                holder.setBarsVisible(true);
        }

        /**
         * Snapshots the filter, type and period so later UI changes don't affect the background
         * load; taskEndAction may be null.
         */
        public void loadData(final Runnable taskEndAction) {
            final TransactionFilter task = new TransactionFilter(filter);
            final Integer key = selectedType;
            final int period = periodMonths;

            DalreTra.runInBackground(new TransactionLoadRunnable(this, task, key, period, taskEndAction));
        }

        /**
         * Places the zero-line separator. ratio is the share of the bar area above zero;
         * updateRange passes max ≥ 0 and min ≤ 0. Example: barLength 200, max 300, min −100 gives
         * ratio 0.75, centre 150, and with a 4 px line a top of 148 plus TOP_MARGIN.
         */
        public void layoutChart(double max, double min) {
            int lineHeight = ZenUtils.dpToPx(2);
            int barLength = BarViewHolder.getChartHeight() - BarViewHolder.TOP_MARGIN - BarViewHolder.BOTTOM_MARGIN;
            // Equal bounds: both zero puts the line at the bottom (ratio 1), anything else at the
            // middle; onFilterChanged uses (.5, .5) for the middle.
            double ratio = max != min
                    ? max / (max - min)
                    : max == 0 ? 1 : .5;

            int lineCenter = (int) Math.round(barLength * ratio);
            // With values on both sides, each side keeps at least MIN_BAR_HEIGHT.
            if (max * min < 0) {
                lineCenter = Math.min(barLength - BarViewHolder.MIN_BAR_HEIGHT, Math.max(BarViewHolder.MIN_BAR_HEIGHT, lineCenter));
            }

            // Converts the centre into the line's top edge and keeps the whole line inside the bar
            // area.
            lineCenter = lineCenter < lineHeight ? 0 : lineCenter > barLength - lineHeight ? barLength - lineHeight : lineCenter - lineHeight / 2;

            lineCenter += BarViewHolder.TOP_MARGIN;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) separator.getLayoutParams();
            // Lays out again only when the position changes, which avoids a layout pass on every
            // scroll update.
            if (layoutParams.topMargin != lineCenter) {
                layoutParams.topMargin = lineCenter;
                layoutParams.height = lineHeight;
                separator.requestLayout();
            }
        }

        /**
         * Recomputes the range from the loaded sums of the visible columns; loadNode may queue
         * loads for columns that aren't loaded yet.
         */
        public void updateRange() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) barChartView.getLayoutManager();
            int columnOffset = layoutManager.findFirstVisibleItemPosition();
            int columnCount = layoutManager.findLastVisibleItemPosition() - columnOffset + 1;

            // Before the first layout, no position is visible (−1), so one screen of columns from
            // position 0 is assumed.
            if (columnOffset < 0) {
                columnOffset = 0;
                columnCount = BarViewHolder.getColumnCount();
            }

            BigDecimal maxValue = null;
            BigDecimal minValue = null;
            for (int offset = columnOffset; offset < Math.min(columnOffset + columnCount, getItemCount()); offset++) {
                TrendSums node = loadNode(getDate(offset));

                if (node != null) {
                    maxValue = ZenUtils.maxOf(new BigDecimal[]{maxValue, node.getSum()});
                    minValue = ZenUtils.minOf(new BigDecimal[]{minValue, node.getSum()});
                }
            }

            // With nothing loaded among the visible columns, an existing range is kept, so bars
            // don't rescale to empty; a null range is still replaced.
            if ((maxValue != null || minValue != null) || (TrendFragment.this.maxValue == null || TrendFragment.this.minValue == null)) {
                TrendFragment.this.maxValue = maxValue;
                TrendFragment.this.minValue = minValue;

                // The bounds are widened to include zero before placing the separator, matching
                // bind.
                layoutChart(TrendFragment.this.maxValue != null ? Math.max(0, TrendFragment.this.maxValue.doubleValue()) : 0, TrendFragment.this.minValue != null ? Math.min(0, TrendFragment.this.minValue.doubleValue()) : 0);
            }
        }
    }

    /**
     * One month column: a green bar for values ≥ 0 and a red bar for negative ones, each with a
     * spacer, plus month and amount labels.
     */
    static class BarViewHolder extends RecyclerView.ViewHolder {
        public View redView;
        public View redSeparator;
        public View greenView;
        public View greenSeparator;
        public TextView monthLabel;

        /**
         * Pixel margins above and below the bar area; bar heights use getChartHeight minus both.
         */
        public static final int TOP_MARGIN = ZenUtils.dpToPx(28);
        public static final int BOTTOM_MARGIN = ZenUtils.dpToPx(32);
        public static final int MIN_BAR_HEIGHT = ZenUtils.dpToPx(2);

        public TextView sumLabel;

        public BarViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.trend_item, parent));
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = getColumnWidth();
            params.height = getChartHeight();
            itemView.setLayoutParams(params);
            // Tag under R.string.view_holder lets code holding only the item view find its holder.
            itemView.setTag(R.string.view_holder, this);
            this.monthLabel = (TextView) itemView.findViewById(R.id.month);
            this.sumLabel = (TextView) itemView.findViewById(R.id.sum_label);
            this.greenView = itemView.findViewById(R.id.green_view);
            this.greenSeparator = itemView.findViewById(R.id.green_view_separator);
            this.redView = itemView.findViewById(R.id.red_view);
            this.redSeparator = itemView.findViewById(R.id.red_view_separator);
        }

        /**
         * Chart height is six column widths.
         */
        public static int getChartHeight() {
            return getColumnWidth() * 6;
        }

        private static int cachedColumnWidth = 0;
        /**
         * Divides the screen width evenly among getColumnCount columns; 0 means not yet computed.
         */
        public static int getColumnWidth() {
            if (cachedColumnWidth == 0) {
                Context context = ZenUtils.getAppContext();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                cachedColumnWidth = metrics.widthPixels / getColumnCount();
            }

            return cachedColumnWidth;
        }

        private static volatile int cachedBarWidthBase = 0;
        public static int getColumnCount() {
            if (cachedBarWidthBase == 0) {
                Context context = ZenUtils.getAppContext();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Number of whole 40 dp columns across the screen. Example: 1080 px at density
                // 2.625 is about 411 dp, giving 10 columns of 108 px each.
                cachedBarWidthBase = (int) Math.floor(metrics.widthPixels / metrics.density / 40);
            }

            return cachedBarWidthBase;
        }

        /**
         * Sizes the bars so one zero line lines up across columns, and formats the amount with a
         * K/M/B suffix chosen against the chart range. Values outside the range are clamped to it;
         * a null value counts as zero.
         */
        public void bind(BigDecimal maxValue, BigDecimal minValue, BigDecimal currentValue) {
            double typedValue = currentValue != null ? currentValue.doubleValue() : 0;
            double maxDouble = maxValue != null ? Math.max(0, maxValue.doubleValue()) : 0;
            double minDouble = minValue != null ? Math.min(0, minValue.doubleValue()) : 0;
            // longScale counts the thousands steps in the larger magnitude of the range. Example:
            // 2,500,000 needs two steps, so longScale = 2.
            double range = Math.max(Math.abs(maxDouble), Math.abs(minDouble));
            int longScale = 0;

            while (range > 1000) {
                range /= 1000;
                longScale++;
            }

            double thousands = typedValue;
            int shortScale = 0;
            // Also steps the value up when it is over 100 just one scale below the range. Example:
            // with longScale 2, 250,000 becomes 250 (K), then 0.25 (M), while 50,000 stays at 50
            // (K).
            while (Math.abs(thousands) > 1000 || (Math.abs(thousands) > 100 && shortScale == longScale - 1)) {
                thousands /= 1000;
                shortScale++;
            }

            // Bars never extend beyond the range used for the separator.
            double clampredValue = Math.max(Math.min(typedValue, maxDouble), minDouble);

            int barLength = getChartHeight() - TOP_MARGIN - BOTTOM_MARGIN;
            // Pixels per unit over the full span from min to max.
            double ratio = barLength / (maxDouble - minDouble);

            // Any nonzero value gets at least MIN_BAR_HEIGHT so it stays visible.
            int barTop = clampredValue == 0 ? 0 : Math.max(MIN_BAR_HEIGHT, (int) (ratio * Math.abs(clampredValue)));
            // When the opposite side of zero exists, the bar is capped so that side keeps its
            // MIN_BAR_HEIGHT.
            if ((clampredValue < 0 && maxDouble > 0) || (clampredValue > 0 && minDouble < 0)) {
                barTop = Math.min(barLength - MIN_BAR_HEIGHT, barTop);
            }

            // For a negative value the green spacer takes the space above zero and the red spacer
            // takes the rest, so bar and spacers together fill barLength; the else branch mirrors
            // this for values ≥ 0.
            if (clampredValue < 0) {
                greenView.getLayoutParams().height = 0;
                if (maxDouble > 0) {
                    greenSeparator.getLayoutParams().height = Math.max(MIN_BAR_HEIGHT, (int) (ratio * maxDouble));
                } else
                    greenSeparator.getLayoutParams().height = 0;
                redView.getLayoutParams().height = barTop;
                redSeparator.getLayoutParams().height = Math.max(0, barLength - barTop - greenSeparator.getLayoutParams().height);
                sumLabel.setTextColor(ZenUtils.getResourceColor(R.color.red));
            } else {
                redView.getLayoutParams().height = 0;
                if (minDouble < 0) {
                    redSeparator.getLayoutParams().height = Math.max(MIN_BAR_HEIGHT, (int) (ratio * -minDouble));
                } else
                    redSeparator.getLayoutParams().height = 0;
                greenView.getLayoutParams().height = barTop;
                greenSeparator.getLayoutParams().height = Math.max(0, barLength - barTop - redSeparator.getLayoutParams().height);
                sumLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
            }

            // The value is already divided down by shortScale; the suffix below names that scale.
            String labelText = ZenUtils.formatAmountWithScale(new BigDecimal(thousands), BigDecimal.TEN, false, 1);

            // Only scales 1 to 3 have a suffix; other scales show the plain number.
            if (shortScale == 1 || shortScale == 2 || shortScale == 3) {
                // append the scale suffix and tint it
                labelText += shortScale == 1 ? "K" : (shortScale == 2 ? "M" : "B");

                Spannable spannable = new SpannableString(labelText);
                // Only the suffix character is tinted: the secondary colour for values ≥ 0,
                // pink_dark for negative or null.
                spannable.setSpan(new ForegroundColorSpan(currentValue != null && currentValue.signum() >= 0 ? ZenUtils.getResourceColor(R.color.text_secondary) : ZenUtils.getResourceColor(R.color.pink_dark)),
                        labelText.length() - 1, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sumLabel.setText(spannable);
            } else
                sumLabel.setText(labelText);

            // Height changes made straight on the LayoutParams take effect only after
            // requestLayout.
            redView.requestLayout();
            redSeparator.requestLayout();
            greenView.requestLayout();
            greenSeparator.requestLayout();
        }

        /**
         * A true argument hides both bars and the amount; the month label stays visible either
         * way.
         */
        public void setBarsVisible(boolean invisible)
        {
            if(invisible) {
                greenView.setVisibility(View.INVISIBLE);
                redView.setVisibility(View.INVISIBLE);
                sumLabel.setVisibility(View.INVISIBLE);
            }
            else {
                greenView.setVisibility(View.VISIBLE);
                redView.setVisibility(View.VISIBLE);
                sumLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Result of computeTrend for showTrend; percentMonth and percentTotal stay null when they
     * can't be derived.
     */
    static class TrendData
    {
        public String periodText;
        public BigDecimal mean;
        public double slope;
        public double intercept;
        public BigDecimal percentMonth;
        public BigDecimal percentTotal;

        private TrendData() {
        }
    }

    /**
     * Fits a least-squares line through the key's sums for the period months before
     * root.getEarliestDate(), oldest first. Months absent from the tree are skipped and don't take
     * an x slot. Returns null for a null tree, a null key, a zero period or no months found.
     */
    final TrendData computeTrend(TrendSums root, Integer key, int period) {
        if (root == null || key == null || period == 0)
            return null;

        double n = 0;
        double sx = 0;
        double sy = 0;
        double first = 0;

        for (int i = period; i > 0; i--)
        {
            // x runs 0, 1, 2… over the months found, so mx = (n − 1) / 2.
            TrendSums monthSums = (TrendSums) root.descend(root.getEarliestDate().shift(-i), key);
            if (monthSums != null)
            {
                double y = monthSums.getSum() != null ? monthSums.getSum().doubleValue() : 0;
                if (first == 0 && y != 0)
                    first = y;

                sx += n;
                sy += y;
                n++;
            }
        }

        if (n == 0)
            return null;

        double mx = sx / n;
        double my = sy / n;

        // least squares fit over the months found
        double sxy = 0;
        double sxx = 0;
        double x = 0;
        // Second pass over the same months, now that the means are known; x ends equal to the
        // count found.
        for (int i = period; i > 0; i--)
        {
            TrendSums monthSums = (TrendSums) root.descend(root.getEarliestDate().shift(-i), key);
            if (monthSums != null)
            {
                // Σ y·dx equals Σ (y − my)·dx because the dx add up to zero. Example: sums 100,
                // 110, 120 give mx 1, my 110, sxy 20, sxx 2, slope m = 10.
                double dx = x - mx;
                sxy += (monthSums.getSum() != null ? monthSums.getSum().doubleValue() : 0) * dx;
                sxx += dx * dx;
                x++;
            }
        }

        // With a single month sxx is 0, so m is taken as 0.
        double m = sxx != 0 ? sxy / sxx : 0;
        // Intercept is the fitted value of the oldest month; in the example 110 − 1·10 = 100.
        double b = my - mx * m;

        TrendData trend = new TrendData();

        // Percentages are relative to |b|: the example gives 10% per month and 10·(3 − 1) = 20% in
        // total. A zero intercept with a nonzero slope leaves both null.
        if (b != 0 || m == 0) {
            double percent = 0;
            if (b != 0)
                percent = 100 * m / Math.abs(b);
            trend.percentMonth = new BigDecimal(percent);
            trend.percentTotal = new BigDecimal(percent * (x - 1));
        }

        trend.mean = new BigDecimal(my);
        trend.slope = m;
        trend.intercept = b;
        // Label "(first—last)" using the short names of the oldest and newest months in the
        // window.
        trend.periodText = "(" + ZenUtils.capitalize(ZenUtils.getShortMonthName(root.getEarliestDate().shift(-period).month - 1)) +
                "\u2014" +
                ZenUtils.capitalize(ZenUtils.getShortMonthName(root.getEarliestDate().shift(-1).month - 1)) + ")";

        return trend;
    }

    /**
     * A null trend hides the whole panel; otherwise every label is refreshed before it is shown.
     */
    final void showTrend(TrendData trend)
    {
        if (trend == null) {
            trendContainer.setVisibility(View.GONE);
            return;
        }

        meanLabel.setText(ZenUtils.formatDecimal(trend.mean));
        if (trend.percentMonth != null) {
            // A plus sign is added only for positive values; negatives already carry their sign.
            monthPercentLabel.setText((trend.percentMonth.signum() > 0 ? "+" : "") + ZenUtils.formatDecimal(trend.percentMonth) + "%");
            totalPercentLabel.setText((trend.percentTotal.signum() > 0 ? "+" : "") + ZenUtils.formatDecimal(trend.percentTotal) + "%");
        } else {
            monthPercentLabel.setText(R.string.trend_noData);
            totalPercentLabel.setText(R.string.trend_noData);
        }

        periodLabel.setText(trend.periodText);
        trendContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A reset scrolls back to the newest month and reloads everything; otherwise only the range
     * and bindings are refreshed from the current tree.
     */
    @Override
    protected void onFilterChanged(boolean resetFilter) {
        // With no data yet, the separator sits at the middle of the chart.
        if (sumTree == null)
            adapter.layoutChart(.5, .5);

        if (resetFilter) {
            barChartView.scrollToPosition(0);
            adapter.loadData(null);
        } else {
            adapter.updateRange();

            // Rebinds every column so each bar uses the new range.
            adapter.notifyDataSetChanged();
        }
    }

    public TrendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.screen_trends));

        // The adapter is created here, before onCreateView attaches it to the chart.
        adapter = new BarAdapter();
    }

    @Override
    public String getAnalyticsScreen() {
        return "\u0422\u0440\u0435\u043d\u0434\u044b";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trend_fragment, container, false);

        View barsView = root.findViewById(R.id.bar_chart_container);
        separator = barsView.findViewById(R.id.separator);

        barChartView = (RecyclerView) barsView.findViewById(R.id.bar_chart);

        // Reverse layout puts position 0 (endDate, the newest month) at the start edge, and
        // scrolling moves back in time.
        barChartView.setLayoutManager(new LinearLayoutManager(getHostContext(), LinearLayoutManager.HORIZONTAL, true));
        barChartView.setAdapter(adapter);
        barChartView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Rescales to the newly visible columns once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    onFilterChanged(false);
            }
        });

        ViewGroup.LayoutParams params = barsView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The container matches the item height, so the separator and the bars share one
        // coordinate space.
        params.height = BarViewHolder.getChartHeight();
        barsView.setLayoutParams(params);

        Spinner typePicker = (Spinner) root.findViewById(R.id.type_picker);
        typePicker.setEventListener(new Spinner.OnSpinnerEventListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onItemSelected(Spinner parent, int position) {
                if (selectedType.intValue() != position) {
                    selectedType = position;
                    // Clearing the range lets updateRange take the new type's range even before
                    // any visible month has loaded.
                    minValue = maxValue = null;

                    onFilterChanged(false);
                    showTrend(computeTrend(sumTree, selectedType, periodMonths));
                }
            }
        });

        trendContainer = root.findViewById(R.id.trend_container);
        trendContainer.setVisibility(View.GONE);

        monthPercentLabel = (TextView) trendContainer.findViewById(R.id.month_percent_label);
        totalPercentLabel = (TextView) trendContainer.findViewById(R.id.total_percent_label);
        meanLabel = (TextView) trendContainer.findViewById(R.id.mean_label);
        periodLabel = (TextView) trendContainer.findViewById(R.id.period_label);

        Spinner periodPicker = (Spinner) trendContainer.findViewById(R.id.period_picker);
        periodPicker.setEventListener(new Spinner.OnSpinnerEventListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onItemSelected(Spinner parent, int position) {
                // Positions 0, 1 and 2 map to 2, 3 and 6 months; any later position maps to 12.
                int periods = 2;

                if (position == 0)
                    periods = 2;
                else if (position == 1)
                    periods = 3;
                else if (position == 2)
                    periods = 6;
                else
                    periods = 12;

                // Only the trend depends on the period, so the chart is left as it is.
                if (periodMonths != periods) {
                    periodMonths = periods;
                    showTrend(computeTrend(sumTree, selectedType, periodMonths));
                }
            }
        });

        return root;
    }

    /**
     * Manages the pending task list. A merged task, or the first task for a list, cancels and
     * replaces what is queued. Otherwise a range the head task already covers is dropped, and
     * tasks after the head are folded into the new one, so the list holds the head plus at most
     * one widened PeriodTask.
     */
    @Override
    protected List addTask(ReportTask task, List list) {
        if (list == null || task.merged) {
            if (list == null)
                list = new ArrayList();
            else if (list.size() > 0) {
                ((ReportTask) list.get(0)).cancel();
                list.clear();
            }
        } else {
            if (list.size() > 0) {
                PeriodTask pt = (PeriodTask) task;
                PeriodTask tmpTask = (PeriodTask) list.get(0);

                // Covered means the head's start is no later and its end no earlier than the new
                // task's.
                if (tmpTask.startDate.compareMonth(pt.startDate) <= 0 && tmpTask.endDate.compareMonth(pt.endDate) >= 0)
                    task = null;
                else if (list.size() > 1) {
                    YearMonth startDate = null;
                    YearMonth endDate = null;

                    // Example: queued tasks for March–May and January–February merge with a new
                    // December–January task into one task spanning December to May.
                    for (int i = list.size() - 1; i >= 1; i--) {
                        tmpTask = (PeriodTask) list.get(i);
                        startDate = ZenUtils.minOf(new YearMonth[]{startDate, tmpTask.startDate});
                        endDate = ZenUtils.maxOf(new YearMonth[]{endDate, tmpTask.endDate});
                        list.remove(i);
                    }

                    pt.startDate = ZenUtils.minOf(new YearMonth[]{startDate, pt.startDate});
                    pt.endDate = ZenUtils.maxOf(new YearMonth[]{endDate, pt.endDate});
                }
            }
        }

        // A dropped task (set to null above) is not added.
        if (task != null)
            list.add(task);

        return list;
    }

    @Override
    protected Integer getFilterListId() {
        // Uses the outcome filter list for this screen.
        return TransactionFilter.TYPE_OUTCOME;
    }

    @Override
    protected void ensureDefaultFilter() {
        super.ensureDefaultFilter();
        // The default filter covers both money directions, so income and outcome are both loaded.
        defaultFilter.direction = MoneyObject.Direction.any;
    }
}
