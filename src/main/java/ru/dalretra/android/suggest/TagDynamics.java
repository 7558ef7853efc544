/*
 * Computes income and outcome dynamics for the month and the week around a given date, broken down
 * by tag group, from one SQL query that merges unprocessed transactions with planned or processed
 * reminder markers. calculate() walks the cursor row by row. It adds each amount to the month and
 * week totals, then spreads it over the operation's tags and all their parent tags through a
 * per-row Helper, and collects past-month sums for a median prediction. After the cursor it adds
 * current-month budgets and derives mean, max and deviation for every group with getStatistics.
 * Results live in mMDynamics and mWDynamics. Until calculate() finds rows, these are the bare
 * Reports set at construction, whose income and outcome sub-reports are null.
 */
package ru.dalretra.android.suggest;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.suggest.report.tagreport.TagGroup;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

/**
 * Анализ динамики доходов/расходов за неделю и месяц с учетом запланированных сумм и без них
 */
public class TagDynamics {
    /**
     * Used as a count of past months, both for the history cut-off and for the size of the monthly
     * outcome buffer, and as the furthest period offset kept in the statistics.
     */
    public static final int WEEK_PERIOD = 5;
    public static final int MONTH_PERIOD = 3;
    public static final int YEAR_PERIOD = 7;
    /**
     * When the standard deviation exceeds 30% of the absolute mean, getStatistics reports the
     * median instead of the mean.
     */
    public static final double MAX_DEV_RATE = 0.3;

    /**
     * Anchor date. The month and week windows are built around it, and it is the inclusive upper
     * bound for transaction dates in the query.
     */
    private Date mDate;
    /**
     * Passed unchanged to every getAmounts call.
     */
    private Long mInstrumentId;
    /**
     * Month tree: its own income and outcome sub-reports hold totals, and its groups hold
     * per-tag-group reports. It is replaced with a fresh root on each calculate() that returns
     * rows.
     */
    private Report mMDynamics = new Report();
    private Report mWDynamics = new Report();

    /**
     * Простейшая математика: среднее, макс, отклонение
     *
     * @param values входной список сумм
     * @param result регистров под результаты
     * @return массив в [0] - среднее, [1] - макс, [2] - отклонение
     */
    public static <T extends Number & Comparable> double[] getStatistics(ArrayList<T> values, double[] result) {
        // The caller's array is reused across calls to avoid allocation, and a new one is made
        // only when it is null.
        if (result == null)
            result = new double[3];
        // The array is cleared first, so stale numbers from a previous call never survive an empty
        // input.
        result[0] = 0d;
        result[1] = 0d;
        result[2] = 0d;
        if (values == null || values.size() == 0)
            return result;

        // max starts at zero, so a list of only negative values reports a max of 0.
        double mean = 0, max = 0, dev = 0;
        for (T item : values) {
            // Null items and values under 0.01 in magnitude count as zero, but they still count
            // toward the divisor.
            double val = item != null ? item.doubleValue() : 0d;
            if (Math.abs(val) < 0.01)
                val = 0;
            if (max < val)
                max = val;
            mean += val;
        }
        mean /= values.size();
        // mean can equal max only when every value equals max, so dev stays zero without a second
        // pass.
        if (mean != max) {
            for (T item : values) {
                double val = item != null ? item.doubleValue() : 0d;
                if (Math.abs(val) < 0.01)
                    val = 0;
                // This is the population standard deviation. For 100, 100 and 400 the mean is 200
                // and dev is sqrt(60000/3) ≈ 141.4.
                dev += Math.pow(Math.abs(mean - val), 2);
            }
            dev = Math.sqrt(dev / values.size());
        }
        // In the 100, 100, 400 example, 141.4 > 200 × 0.3 = 60, so mean becomes the median of the
        // original values, 100, as computed by ZenUtils.getMedian.
        if (dev > Math.abs(mean) * MAX_DEV_RATE)
            mean = ZenUtils.getMedian(values, Double.class).doubleValue();
        result[0] = mean;
        result[1] = max;
        result[2] = dev;
        return result;
    }

    /**
     * Only stores the inputs; nothing is read from the database until calculate().
     */
    public TagDynamics(Date md, Long instrument) {
        mDate = md;
        mInstrumentId = instrument;
    }

    public void calculate() throws Exception {
        Cursor cursor = null;
        try {
            // The month window runs from wMinDate to wMaxDate, and the week window covers seven
            // days from the week's first day. Both are half-open, as the >= and < comparisons
            // below show.
            Date wMinDate = ZenDate.getMonthWithOffset(mDate, 0);
            Date sMinDate = ZenDate.getFirstDayOfWeek(mDate);
            Date wMaxDate = ZenDate.getMonthWithOffset(wMinDate, 1);
            Date sMaxDate = ZenDate.getDayWithOffset(sMinDate, 7);

            // History starts WEEK_PERIOD months back and is then moved to a week start, so the
            // earliest week in the history is not cut off.
            Date minCutDate = ZenDate.getMonthWithOffset(mDate, -WEEK_PERIOD);
            Date weekMinCutDate = ZenDate.getFirstDayOfWeek(minCutDate);

            // Columns 0–5 and 8 match the fields of MoneyOperation. Column 6 flags a marker row,
            // and column 7 carries the id of the transaction linked to a marker. Transactions are
            // taken only when their marker is absent or no longer exists. Markers span both
            // windows, which are united through min/max.
            String sql =
                    // исходные операции
                    "SELECT t.income, t.incomeAccount, t.outcome, t.outcomeAccount, t.date, t.tag, 0, null, t.state" +
                    " FROM `transaction` AS t" +
                    " WHERE t.state IS NULL" +
                    " AND t.date >= ? AND t.date <= ?" +
                    " AND (t.reminderMarker IS NULL OR t.reminderMarker NOT IN (SELECT id FROM `reminderMarker`))" + // не обработанные
                    " UNION ALL" +
                    // плановые операции
                    " SELECT m.income, m.incomeAccount, m.outcome, m.outcomeAccount, m.date, m.tag, 1, t.id, m.state" +
                    " FROM `reminderMarker` AS m" +
                    " LEFT JOIN `transaction` AS t ON t.reminderMarker = m.id AND t.state IS NULL" +
                    " WHERE m.date >= ? AND m.date < ?" +
                    " AND (m.state = ? OR m.state = ?)";

            // Argument order must follow the placeholders: two transaction bounds, two marker
            // bounds, then the two marker states.
            cursor = DatabaseManager.getDatabase().rawQuery(sql, new String[]{ZenDate.format("_yyyy_-_MM_-_dd_", weekMinCutDate),
                    ZenDate.format("_yyyy_-_MM_-_dd_", mDate),
                    ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.min(wMinDate, sMinDate)),
                    ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.max(wMaxDate, sMaxDate)),
                    "planned", "processed"});
            // With no rows, neither the reports nor the budgets are touched, and earlier results
            // stay in place.
            if (cursor.moveToFirst()) {
                // These are per-row buffers reused on every row: index 0 is income and index 1 is
                // outcome.
                BigDecimal[] currentSum = new BigDecimal[2];
                BigDecimal[] plannedSum = new BigDecimal[2];
                // Marks the current month. Its sums go to current rather than into history, and it
                // is the reference for month offsets.
                Month mCurrentMonth = new Month(mDate);
                TransactionFilter filter = new TransactionFilter();
                filter.addActiveAccounts();

                // Fresh roots with a null group, so a repeated calculate() never adds onto old
                // totals.
                mMDynamics = Report.reportForTag(null, null);
                mWDynamics = Report.reportForTag(null, null);
                // Sums per tag group per past month, collected only to feed the median prediction
                // after the loop.
                HashMap<TagGroup, HashMap<Month, Double>> incPrediction = new HashMap<>();
                HashMap<TagGroup, HashMap<Month, Double>> outPrediction = new HashMap<>();
                do {
                    int isReminderMarker = cursor.getInt(6);
                    String id = ObjectTable.readCursor(String.class, cursor, 7);

                    // Both row kinds share the same columns, so one MoneyOperation variable is
                    // filled either way.
                    MoneyOperation operation = isReminderMarker == 1 ? new ReminderMarker() : new Transaction();
                    operation.income = ObjectTable.readCursor(BigDecimal.class, cursor, 0);
                    operation.incomeAccount = ObjectTable.readCursor(String.class, cursor, 1);
                    operation.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 2);
                    operation.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
                    operation.date = ObjectTable.readCursor(Date.class, cursor, 4);
                    operation.setTagsFromString(ObjectTable.readCursor(String.class, cursor, 5));
                    operation.state = ObjectTable.readCursor(String.class, cursor, 8);

                    // найдем связанную с маркером операцию
                    Transaction transaction = id == null ? null : new Transaction(id);
                    ReminderMarker marker = isReminderMarker == 1 ? (ReminderMarker) operation : null;

                    // для общих сумм всегда обрабатываем транзакции, если связана - делаем из транзакции, если не связана или это и не маркер - делаем как есть
                    MoneyOperation root = isReminderMarker == 1 && transaction != null ? transaction : operation;

                    // получаем плановую сумму, если маркер
                    if (marker != null)
                        marker.getAmounts(mInstrumentId, filter, plannedSum);
                    else {
                        plannedSum[0] = null;
                        plannedSum[1] = null;
                    }

                    // получаем текущую сумму, если отсутствует(маркер без транзакции) или это ветка транзакции
                    if (marker != null && transaction == null) {
                        currentSum[0] = null;
                        currentSum[1] = null;
                    } else
                        root.getAmounts(mInstrumentId, filter, currentSum);

                    // Inside do-while, continue jumps to cursor.moveToNext(), so the loop still
                    // advances.
                    if (currentSum[0] == null && currentSum[1] == null && plannedSum[0] == null && plannedSum[1] == null)
                        continue; // совсем нечего обрабатывать

                    double cIncome = currentSum[0] != null ? currentSum[0].doubleValue() : 0.0;
                    double cOutcome = currentSum[1] != null ? currentSum[1].doubleValue() : 0.0;
                    double pIncome = plannedSum[0] != null ? plannedSum[0].doubleValue() : 0.0;
                    double pOutcome = plannedSum[1] != null ? plannedSum[1].doubleValue() : 0.0;
                    boolean isMonth = root.date.compareTo(wMinDate) >= 0 && root.date.compareTo(wMaxDate) < 0;
                    boolean isWeek = root.date.compareTo(sMinDate) >= 0 && root.date.compareTo(sMaxDate) < 0;

                    // Planned totals come only from unlinked markers in state "planned". Current
                    // totals come from transactions and from markers that have a linked
                    // transaction.
                    if (isMonth) {
                        // маркеры обрабатываем, если нет связанной транзакции
                        if (marker != null && transaction == null && "planned".equals(marker.state)) {
                            mMDynamics.getIncomeReport().planned += pIncome;
                            mMDynamics.getOutcomeReport().planned += pOutcome;
                        }
                        if (marker == null || transaction != null) {
                            mMDynamics.getIncomeReport().current += cIncome;
                            mMDynamics.getOutcomeReport().current += cOutcome;
                        }
                    }
                    if (isWeek) {
                        // маркеры обрабатываем, если нет связанной транзакции
                        if (marker != null && transaction == null && "planned".equals(marker.state)) {
                            mWDynamics.getIncomeReport().planned += pIncome;
                            mWDynamics.getOutcomeReport().planned += pOutcome;
                        }
                        if (marker == null || transaction != null) {
                            mWDynamics.getIncomeReport().current += cIncome;
                            mWDynamics.getOutcomeReport().current += cOutcome;
                        }
                    }

                    // Markers can fall outside both windows because the query used their union,
                    // for example a week that crosses the month boundary. Such markers stop here.
                    if (!isMonth && !isWeek && marker != null)
                        continue; // дальше мы обрабатываем только транзакции за последние периоды

                    // определим месяц и неделю операции в пределах анализируемых периодов
                    Month monthPeriod = root.date.compareTo(minCutDate) >= 0 && root.date.compareTo(wMaxDate) < 0 ? new Month(root.date) : null;
                    Integer weekPeriod = root.date.compareTo(weekMinCutDate) >= 0 && root.date.compareTo(sMaxDate) < 0 ? (int) Math.floor((root.date.getTime() - sMinDate.getTime()) / (7 * 24 * 60 * 60 * 1000d)) : null;

                    // Final copies, so the anonymous Helper can capture this row's values.
                    final boolean fIsMonth = isMonth;
                    final double fIncSum = cIncome;
                    final double fOutSum = cOutcome;
                    final double fIncPlanSum = pIncome;
                    final double fOutPlanSum = pOutcome;
                    final Transaction fTransaction = transaction;
                    final ReminderMarker fMarker = marker;
                    final Month fMonth = monthPeriod;
                    final Integer fWeek = weekPeriod;
                    final boolean fIsWeek = isWeek;
                    // A new Helper is made for each row. Its processed set ensures that a tag
                    // group shared by several tags or ancestors gets this row's amounts only once.
                    Helper helper = new Helper() {
                        HashSet<String> processed = new HashSet<>();

                        @Override
                        public void fillDynamics(Tag tag) {
                            TagGroup group = new TagGroup(tag);
                            if (processed.contains(group.id))
                                return;
                            processed.add(group.id);
                            Report dynMonth = Report.reportForTag(mMDynamics, group);
                            Report dynWeek = Report.reportForTag(mWDynamics, group);

                            // Markers count only inside the month window, while transactions count
                            // for any month of the history.
                            if (fMonth != null && (fIsMonth || fMarker == null)) {
                                if (fMarker != null) {
                                    dynMonth.getIncomeReport().mean += fIncPlanSum;
                                    dynMonth.getIncomeReport().max += fIncPlanSum;
                                    dynMonth.getIncomeReport().planned += fIncPlanSum;
                                    dynMonth.getOutcomeReport().mean += fOutPlanSum;
                                    dynMonth.getOutcomeReport().max += fOutPlanSum;
                                    dynMonth.getOutcomeReport().planned += fOutPlanSum;
                                }
                                if ((fMarker == null || fTransaction != null)) {
                                    // Current-month amounts go to current. Earlier months are
                                    // accumulated under their Month key, which the statistics read
                                    // later.
                                    if (fMonth.equals(mCurrentMonth)) {
                                        dynMonth.getIncomeReport().current += fIncSum;
                                        dynMonth.getOutcomeReport().current += fOutSum;
                                    } else {
                                        dynMonth.getIncomeReport().put(fMonth, fIncSum);
                                        dynMonth.getOutcomeReport().put(fMonth, fOutSum);
                                    }
                                }
                            }
                            if (fWeek != null && (fIsWeek || fMarker == null)) {
                                if (fMarker != null) {
                                    dynWeek.getIncomeReport().mean += fIncPlanSum;
                                    dynWeek.getIncomeReport().max += fIncPlanSum;
                                    dynWeek.getIncomeReport().planned += fIncPlanSum;
                                    dynWeek.getOutcomeReport().mean += fOutPlanSum;
                                    dynWeek.getOutcomeReport().max += fOutPlanSum;
                                    dynWeek.getOutcomeReport().planned += fOutPlanSum;
                                }
                                if (fMarker == null || fTransaction != null) {
                                    // Week 0 is the current week and goes to current. Earlier
                                    // weeks are accumulated under their negative index.
                                    if (fWeek == 0) {
                                        dynWeek.getIncomeReport().current += fIncSum;
                                        dynWeek.getOutcomeReport().current += fOutSum;
                                    } else {
                                        dynWeek.getIncomeReport().put(fWeek, fIncSum);
                                        dynWeek.getOutcomeReport().put(fWeek, fOutSum);
                                    }
                                }
                            }
                        }
                    };

                    // заполним тэги родителями, если указан хоть один тэг
                    Tag leaf = null;
                    // Each tag and every parent found in SessionCache is filled. The walk stops at
                    // a parent that cannot be found.
                    if (root.tags != null && root.tags.size() > 0) {
                        for (String tagId : (java.util.Set<String>) root.tags) {
                            Tag tag = SessionCache.getTagById(tagId);
                            if (tag != null) {
                                helper.fillDynamics(tag);
                                while (tag.parent != null) {
                                    Tag parent = SessionCache.getTagById(tag.parent);
                                    if (parent == null)
                                        break;
                                    tag = parent;
                                    helper.fillDynamics(tag);
                                }
                            }
                            // leaf takes the tag reached at the end of the first resolvable tag's
                            // parent walk, so prediction groups by that tag.
                            if (leaf == null && tag != null)
                                leaf = tag;
                        }
                    }
                    // Operations with no resolvable tag are counted under the null tag group.
                    if (leaf == null)
                        helper.fillDynamics(null);

                    // собираем суммы для прогноза по транзакциям прошлых месяцев
                    if (marker == null && monthPeriod != null &&
                            mCurrentMonth.month != monthPeriod.month && mCurrentMonth.day <= monthPeriod.day &&
                            root.date.compareTo(mDate) <= 0) {
                        putInPrediction(incPrediction, leaf, monthPeriod, cIncome);
                        putInPrediction(outPrediction, leaf, monthPeriod, cOutcome);
                    }
                } while (cursor.moveToNext());

                // прогноз - медиана помесячных сумм, недостающие месяцы считаются нулевыми
                for (HashMap<TagGroup, HashMap<Month, Double>> prediction : new HashMap[]{incPrediction, outPrediction}) {
                    for (HashMap<Month, Double> sums : prediction.values()) {
                        ArrayList<Double> values = new ArrayList<>();
                        int maxItemCount = 0;
                        for (Month month : sums.keySet()) {
                            values.add(sums.get(month));
                            maxItemCount = Math.max(maxItemCount, Math.abs(month.offsetFromPeriod(mCurrentMonth)));
                        }
                        while (maxItemCount > values.size()) {
                            values.add(0d);
                        }
                        if (values.size() == 0)
                            continue;
                        double predict = ZenUtils.getMedian(values, Double.class).doubleValue();
                        if (prediction == incPrediction) {
                            mMDynamics.getIncomeReport().predicted += predict;
                        } else {
                            mMDynamics.getOutcomeReport().predicted += predict;
                        }
                    }
                }
                // The cursor is nulled after closing, so the finally block does not close it a
                // second time before the variable is reused.
                cursor.close();
                cursor = null;

                // получаем список бюджетов на текущий месяц и заполним поля
                String budgetSql = "NOT total AND date >= ? AND date < ?";
                cursor = DatabaseManager.getDatabase().query(ObjectTable.getQuotedTableName(Budget.class),
                        ObjectTable.getColumns(Budget.class), budgetSql, new String[]{ZenDate.format("_yyyy_-_MM_-_dd_", wMinDate),
                                ZenDate.format("_yyyy_-_MM_-_dd_", wMaxDate)}, null, null, null);

                while (cursor.moveToNext()) {
                    Budget budget = new Budget();
                    budget.fromCursor(cursor);
                    Tag tag = budget.tag == null || budget.tag.length() == 0 ? null : SessionCache.getTagById(budget.tag);
                    // A blank budget tag maps to the null tag group. The group report is created
                    // if no operation touched it.
                    Report report = Report.reportForTag(mMDynamics, new TagGroup(tag));
                    double iBudget = budget.income == null ? 0 : budget.income.doubleValue();
                    double oBudget = budget.outcome == null ? 0 : budget.outcome.doubleValue();
                    // Budgets under 0.01 are ignored. When the lock is null or false, the group's
                    // planned sum is added too: an outcome budget of 1000 with 200 planned becomes
                    // 1200.
                    if (Math.abs(iBudget) >= 0.01) {
                        report.getIncomeReport().budget += iBudget;
                        if (budget.incomeLock == null || !budget.incomeLock)
                            report.getIncomeReport().budget += report.getIncomeReport().planned;
                    }
                    if (Math.abs(oBudget) >= 0.01) {
                        report.getOutcomeReport().budget += oBudget;
                        if (budget.outcomeLock == null || !budget.outcomeLock)
                            report.getOutcomeReport().budget += report.getOutcomeReport().planned;
                    }
                }
                cursor.close();
                cursor = null;

                // проанализируем по полученному
                double[] mOutSums = new double[WEEK_PERIOD];
                double[] stats = new double[3];
                // Statistics cover only the keyed past periods. The current month and week live in
                // current and are not part of the list.
                for (Report dynamics : new Report[]{mMDynamics, mWDynamics}) {
                    for (Object group : dynamics.getGroups()) {
                        Report data = dynamics.get(group);
                        for (Report report : new Report[]{data.getIncomeReport(), data.getOutcomeReport()}) {
                            ArrayList<Double> values = new ArrayList<>();
                            for (Object item : report.getGroups()) {
                                // Month keys are turned into offsets, and week keys already are
                                // offsets, so weeks further back than WEEK_PERIOD are dropped as
                                // well.
                                int offset = 0;
                                if (item.getClass() == Month.class)
                                    offset = ((Month) item).offsetFromPeriod(mCurrentMonth);
                                else if (item.getClass() == Integer.class)
                                    offset = (Integer) item;
                                if (offset < -WEEK_PERIOD)
                                    continue;
                                double value = report.get(item).current;
                                if (value == 0.0)
                                    continue; // не сохраняем нулевые значения в статистике
                                // Offset -1 lands in mOutSums[0], and offset -5 in mOutSums[4].
                                if (offset < 0 && dynamics == mMDynamics && report == data.getOutcomeReport()) // для вычисления среднего расхода
                                    mOutSums[-offset - 1] += value;
                                values.add(value);
                            }
                            // getStatistics overwrites mean and max for each group report.
                            stats = getStatistics(values, stats);
                            report.mean = stats[0];
                            report.max = stats[1];
                            report.dev = stats[2];
                        }
                    }
                }
                // определим средний расход помесячно
                int itemCount = 0;
                // Only months with a non-zero total count. Sums of 300 and 600 with three empty
                // months give (300 + 600) / 2 = 450, added to the fresh top-level outcome mean of
                // zero.
                for (int i = 0; i < WEEK_PERIOD; i++)
                    if (mOutSums[i] != 0) {
                        mMDynamics.getOutcomeReport().mean += mOutSums[i];
                        ++itemCount;
                    }
                if (itemCount > 0)
                    mMDynamics.getOutcomeReport().mean /= itemCount;
            }
        } finally {
            // Closes whichever cursor is still open when a query or a read throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the month tree. It is fully built only after calculate() has found rows.
     */
    public Report getMonthDynamics() {
        return mMDynamics;
    }

    /**
     * Returns the week tree, built in the same way as the month tree but with integer week offsets
     * instead of Month keys.
     */
    public Report getWeekDynamics() {
        return mWDynamics;
    }

    /**
     * The inner map is created on first use of a group. Both map levels rely on the equality that
     * TagGroup and Month define for HashMap keys.
     */
    private void putInPrediction(HashMap<TagGroup, HashMap<Month, Double>> prediction, Tag tag, Month month, double sum) {
        // накапливаем сумму по группе тэга и месяцу
        TagGroup group = new TagGroup(tag);
        HashMap<Month, Double> monthSums = prediction.get(group);
        if (monthSums == null) {
            monthSums = new HashMap<>();
            prediction.put(group, monthSums);
        }
        Double monthSum = monthSums.get(month);
        monthSum = monthSum == null ? sum : monthSum + sum;
        monthSums.put(month, monthSum);
    }

    /**
     * One type serves every level: the root, the per-group report, its income and outcome halves,
     * and the per-period entries that put() creates.
     */
    public static class Report extends ru.dalretra.android.suggest.Report {
        // средний, максимальный расход, среднее отличие
        public double mean, max, dev;
        // запланированная сумма расхода/дохода, сумма текущего бюджета на месяц
        public double predicted, planned, budget, current;

        /**
         * These are set only by reportForTag. Reports made directly with new Report(), including
         * period entries, keep them null.
         */
        private Report mIncReport, mOutReport;

        /**
         * Returns the existing group report from data, or creates one with empty income and
         * outcome halves. When data is null, the new report is detached and serves as a root.
         */
        public static Report reportForTag(Report data, TagGroup tag) {
            Report report = data == null ? null : data.get(tag);
            if (report == null) {
                report = new Report();
                report.mIncReport = new Report();
                report.mOutReport = new Report();
                report.mGroup = tag;
                if (data != null)
                    data.put(tag, report);
            }
            return report;
        }

        public Report getIncomeReport() {
            return mIncReport;
        }

        public Report getOutcomeReport() {
            return mOutReport;
        }

        /**
         * Adds sum to the current value of the entry for group, creating the entry on first use.
         * Repeated calls for the same period add up.
         */
        public void put(Object group, double sum) {
            Report report = get(group);
            if (report == null) {
                report = new Report();
                put(group, report);
            }
            report.current += sum;
        }

        @Override
        public Report get(Object group) {
            return (Report) super.get(group);
        }
    }

    /**
     * A per-row callback that applies the row's captured amounts to each tag in a parent chain.
     */
    private interface Helper {
        void fillDynamics(Tag tag);
    }
}
