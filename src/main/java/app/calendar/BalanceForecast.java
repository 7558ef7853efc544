/*
 * Computes income and expense figures for the month and week of a start date, broken down by tag,
 * together with monthly and weekly history, budgets and derived statistics. calculate reads
 * transactions and reminder markers in one union query and folds each row into two Summary trees:
 * one for the month and one for the current week. A TagVisitor, created fresh for each row, adds
 * the row to each of its tags and their parents. After that, budgets are read, and computeStats
 * turns the stored per-month and per-week amounts into averages, maxima and deviations.
 * getCurrentPeriod returns filled data only after calculate has run.
 */
package app.calendar;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ru.dalretra.android.suggest.report.tagreport.TagGroup;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

public class BalanceForecast {
    private Date startDate; // Дата, на которую ведется расчет
    private Long accountId; // Счет, передаваемый при расчете сумм операций
    /**
     * Tree for the month of startDate. calculate replaces it with a root built by getOrCreate,
     * whose children are keyed by TagGroup.
     */
    private Summary currentPeriod = new Summary();
    /**
     * Despite its name, the calculation fills this tree with rows dated inside the current week,
     * not the next one.
     */
    private Summary nextPeriod = new Summary();

    public BalanceForecast(Date startDate, Long accountId) {
        this.startDate = startDate;
        this.accountId = accountId;
    }

    public Summary getCurrentPeriod() {
        return currentPeriod;
    }

    /**
     * Callback run once per tag and parent tag of a row. The anonymous implementation in calculate
     * captures that row's amounts and buckets.
     */
    private interface TagVisitor {
        void visit(Tag tag);
    }

    /**
     * Needs a usable startDate. A second call rebuilds both trees from scratch, because the roots
     * are recreated once the query returns rows.
     */
    public void calculate() {
        // Установки
        Date currentMonthStart = DateHelper.shiftMonthStart(startDate, 0);
        // The week bounds are computed alongside the month bounds, and the next week starts
        // exactly seven days after this week's start.
        Date currentWeekStart = DateHelper.getWeekStart(startDate);
        Date nextMonthStart = DateHelper.shiftMonthStart(currentMonthStart, 1);
        Date nextWeekStart = DateHelper.getDayStartOffset(currentWeekStart, 7);
        // For example, a startDate in June gives a monthTotalsStart in January, so five full past
        // months plus the current month are covered.
        final Date monthTotalsStart = DateHelper.shiftMonthStart(startDate, -5);
        // Going back to the start of that week makes the weekly buckets reach at least as far back
        // as the monthly ones.
        final Date weekTotalsStart = DateHelper.getWeekStart(monthTotalsStart);
        // Для расчета трат за период
        String monthTotalsStartStr = DateHelper.formatDate("yyyy-MM-dd", weekTotalsStart);
        String tillStartDateStr = DateHelper.formatDate("yyyy-MM-dd", startDate);
        // Границы выборки напоминаний: от более раннего начала периода до более позднего конца
        String minPeriodDate = DateHelper.formatDate("yyyy-MM-dd", DateHelper.min(currentMonthStart, currentWeekStart));
        String maxPeriodDate = DateHelper.formatDate("yyyy-MM-dd", DateHelper.max(nextMonthStart, nextWeekStart));
        // The order must match the placeholders in the query: two transaction date bounds, two
        // reminder date bounds, then the two accepted marker states.
        String[] args = new String[]{
            monthTotalsStartStr, tillStartDateStr, minPeriodDate, maxPeriodDate,
            "planned", "processed"
        };
        Cursor cursor = null;
        try {
        // The first branch returns transactions with no state, dated between weekTotalsStart and
        // startDate, skipping those linked to an existing reminder marker; these come through the
        // second branch instead. The second branch returns planned or processed markers inside the
        // union of both periods, with the id of any stateless transaction that points back to
        // them.
        String sql =
            "SELECT " +
            "t.income, t.incomeAccount, t.outcome, t.outcomeAccount, t.date, t.tag, 0, null, t.state " +
            "FROM `transaction` AS t " +
            "WHERE t.state IS NULL AND t.date >= ? AND t.date <= ? AND (t.reminderMarker IS NULL OR t.reminderMarker NOT IN (SELECT id FROM `reminderMarker`)) " +
            "UNION ALL " +
            "SELECT " +
            "m.income, m.incomeAccount, m.outcome, m.outcomeAccount, m.date, m.tag, 1, t.id, m.state " +
            "FROM `reminderMarker` AS m " +
            "LEFT JOIN `transaction` AS t ON t.reminderMarker = m.id AND t.state IS NULL " +
            "WHERE m.date >= ? AND m.date < ? AND (m.state = ? OR m.state = ?)";
        cursor = DatabaseManager.getDatabase().rawQuery(sql, args);
        // When the query returns no rows, the fields keep their initial Summary objects, whose
        // income and expense stay null.
        if(cursor.moveToFirst()) {
            // Index 0 holds income and index 1 holds expense. Both arrays are reused for every row
            // and refilled or nulled before each use.
            BigDecimal[] amounts = new BigDecimal[2];
            BigDecimal[] reminderMarkerAmounts = new BigDecimal[2];
            YearMonth startYearMonth = new YearMonth(startDate);
            // Passed to every getAmounts call, so amounts are limited by the active accounts as
            // well as by accountId.
            TransactionFilter filter = new TransactionFilter();
            filter.addActiveAccounts();
            // Корни деревьев
            currentPeriod = Summary.getOrCreate(null, null);
            nextPeriod = Summary.getOrCreate(null, null);
            // Сумма помесячных трат в привязке к тегам
            HashMap<TagGroup, HashMap<YearMonth, Double>> expensesCurrent = new HashMap<TagGroup,HashMap<YearMonth,Double>>();
            HashMap<TagGroup, HashMap<YearMonth, Double>> expensesNext = new HashMap<TagGroup,HashMap<YearMonth,Double>>();
            // Текущие суммы по транзакциям и напоминаниям
            do {
                // 6 - item type (0 - transaction, 1 - reminderMarker)
                // 7 - historyTransactionId
                MoneyOperation item;
                // Column 6 tells the two query branches apart, and any value other than 1 is
                // handled as a transaction.
                int operationType = cursor.getInt(6);
                String historyTransactionId = ObjectTable.readCursorValue(String.class, cursor, 7);
                if (operationType != 1) {
                    item = new Transaction();
                } else {
                    item = new ReminderMarker();
                }
                // Оба типа имеют эти поля
                item.income = ObjectTable.readCursorValue(BigDecimal.class, cursor, 0);
                item.incomeAccount = ObjectTable.readCursorValue(String.class, cursor, 1);
                item.outcome = ObjectTable.readCursorValue(BigDecimal.class, cursor, 2);
                item.outcomeAccount = ObjectTable.readCursorValue(String.class, cursor, 3);
                item.date = ObjectTable.readCursorValue(Date.class, cursor, 4);
                item.setTagsFromString(ObjectTable.readCursorValue(String.class, cursor, 5));
                item.state = ObjectTable.readCursorValue(String.class, cursor, 8);
                // Транзакция, созданная по напоминанию (если есть)
                Transaction historyTransaction = (historyTransactionId == null ? null : new Transaction(historyTransactionId));
                // Тип периода
                boolean isCurrentPeriod;
                boolean isNextPeriod;

                // Keeps a reference to the marker even after item is replaced by the linked
                // transaction below, so both sources stay reachable.
                ReminderMarker reminderMarker = (operationType == 1 ? (ReminderMarker)item : null);
                Transaction historyTransactionLinked = (operationType == 1 && historyTransaction != null ? historyTransaction : null);
                // Для выполненного напоминания суммы, дата и теги берутся из транзакции
                if (operationType == 1 && historyTransaction != null) {
                    item = historyTransaction;
                }

                // Reminder amounts always come from the marker itself, even when a linked
                // transaction supplies the actual amounts.
                if (reminderMarker != null) {
                    reminderMarker.getAmounts(accountId, filter, reminderMarkerAmounts);
                } else {
                    reminderMarkerAmounts[0] = null;
                    reminderMarkerAmounts[1] = null;
                }
                // A marker without a linked transaction has no actual amounts, so only its planned
                // side can count.
                if (reminderMarker != null && historyTransactionLinked == null) {
                    amounts[0] = null;
                    amounts[1] = null;
                } else {
                    item.getAmounts(accountId, filter, amounts);
                }
                // Rows where both sources yield nothing are skipped entirely, including their
                // tags.
                if ((amounts[0] != null || amounts[1] != null || reminderMarkerAmounts[0] != null || reminderMarkerAmounts[1] != null)) {
                    double income = (amounts[0] == null ? 0 : amounts[0].doubleValue());
                    double expense = (amounts[1] == null ? 0 : amounts[1].doubleValue());
                    double reminderIncome = (reminderMarkerAmounts[0] == null ? 0 : reminderMarkerAmounts[0].doubleValue());
                    double reminderExpense = (reminderMarkerAmounts[1] == null ? 0 : reminderMarkerAmounts[1].doubleValue());
                    double incomeSaved = income;
                    double expenseSaved = expense;
                    // Какой период
                    isCurrentPeriod = (item.date.compareTo(currentMonthStart) >= 0 && item.date.compareTo(nextMonthStart) < 0);
                    isNextPeriod = (item.date.compareTo(currentWeekStart) >= 0 && item.date.compareTo(nextWeekStart) < 0);
                    // 1. Текущие данные подытога - в текущем периоде (обработка напоминания ведется, только если исходная транзакция не была скопирована в историю)
                    if (isCurrentPeriod) {
                        // Planned sums come only from markers that are still planned and not yet
                        // linked to a transaction. Processed markers add nothing here.
                        if (reminderMarker != null && historyTransactionLinked == null && "planned".equals(reminderMarker.state)) {
                            currentPeriod.income.planned += reminderIncome;
                            currentPeriod.expense.planned += reminderExpense;
                        }
                        // Actual sums come from plain transactions and from linked transactions,
                        // so a processed reminder is never counted twice.
                        if (reminderMarker == null || historyTransactionLinked != null) {
                            currentPeriod.income.actual += income;
                            currentPeriod.expense.actual += expense;
                        }
                    }
                    // 2. Текущие данные - в текущей неделе
                    if (isNextPeriod) {
                        if (reminderMarker != null && historyTransactionLinked == null && "planned".equals(reminderMarker.state)) {
                            nextPeriod.income.planned += reminderIncome;
                            nextPeriod.expense.planned += reminderExpense;
                        }
                        if (reminderMarker == null || historyTransactionLinked != null) {
                            nextPeriod.income.actual += income;
                            nextPeriod.expense.actual += expense;
                        }
                    }
                    // Transactions always go on to tag processing. Reminder markers outside both
                    // the month and the week are dropped at this point.
                    if (isCurrentPeriod || isNextPeriod || reminderMarker == null) {
                        // Выбор данных для последующей вставки в суммы каждого периода
                        YearMonth yearMonth = (item.date.compareTo(monthTotalsStart) >= 0 && item.date.compareTo(nextMonthStart) < 0 ? new YearMonth(item.date) : null);
                        // Counts whole weeks relative to the current week. A date 3 days after
                        // currentWeekStart gives 0, and one 10 days before gives floor(-10/7) =
                        // -2. Dates before weekTotalsStart give null.
                        Integer dayIndex = (item.date.compareTo(weekTotalsStart) >= 0 && item.date.compareTo(nextWeekStart) < 0 ? (int)Math.floor((item.date.getTime() - currentWeekStart.getTime()) / (1000.0 * 60 * 60 * 24 * 7)) : null);
                        final boolean isCurrentPeriodFinal = isCurrentPeriod;
                        final boolean isNextPeriodFinal = isNextPeriod;
                        // Данные для обработчика тегов (по месяцам и неделям)
                        final YearMonth yearMonthFinal = yearMonth;
                        final Integer dayIndexFinal = dayIndex;
                        final double incomeFinal = incomeSaved;
                        final double expenseFinal = expenseSaved;
                        final double reminderIncomeFinal = reminderIncome;
                        final double reminderExpenseFinal = reminderExpense;
                        final Transaction historyTransactionFinal = historyTransaction;
                        TagVisitor tagVisitor = new TagVisitor() {
                            // Holds TagGroup ids already handled for this row, so a parent shared
                            // by two of the row's tags is counted once.
                            HashSet<Object> childTagKeysVisited = new HashSet<Object>();
                            @Override
                            public void visit(Tag tag) {
                                final TagGroup tagKey = new TagGroup(tag);
                                if (childTagKeysVisited.contains(tagKey.id)) {
                                    return;
                                }
                                childTagKeysVisited.add(tagKey.id);
                                Summary currentPeriodTag = Summary.getOrCreate(currentPeriod, tagKey);
                                Summary nextPeriodTag = Summary.getOrCreate(nextPeriod, tagKey);
                                // Month buckets take transactions whenever they fall inside the
                                // six-month window, but reminders only when they are inside the
                                // current month.
                                if (yearMonthFinal != null && (isCurrentPeriodFinal || reminderMarker == null)) {
                                    // Every marker that reaches here adds its reminder amounts to
                                    // average, maximum and planned, whether or not it has been
                                    // processed.
                                    if (reminderMarker != null) {
                                        // Прогноз - из напоминания
                                        currentPeriodTag.income.average += reminderIncomeFinal;
                                        currentPeriodTag.income.maximum += reminderIncomeFinal;
                                        currentPeriodTag.income.planned += reminderIncomeFinal;
                                        currentPeriodTag.expense.average += reminderExpenseFinal;
                                        currentPeriodTag.expense.maximum += reminderExpenseFinal;
                                        currentPeriodTag.expense.planned += reminderExpenseFinal;
                                    }
                                    // Amounts in the month of startDate go straight into actual.
                                    // Earlier months go into child buckets keyed by YearMonth,
                                    // which the statistics step reads later.
                                    if (reminderMarker == null || historyTransactionFinal != null) {
                                        // Из операции
                                        if (yearMonthFinal.equals(startYearMonth)) {
                                            // Суммировать
                                            currentPeriodTag.income.actual += incomeFinal;
                                            currentPeriodTag.expense.actual += expenseFinal;
                                        } else {
                                            // Добавить расчетному итогу конкретный месяц
                                            currentPeriodTag.income.addAmount(yearMonthFinal, incomeFinal);
                                            currentPeriodTag.expense.addAmount(yearMonthFinal, expenseFinal);
                                        }
                                    }
                                }
                                // Week buckets follow the same rule as month buckets, with the
                                // week index in place of the month.
                                if (dayIndexFinal != null && (isNextPeriodFinal || reminderMarker == null)) {
                                    if (reminderMarker != null) {
                                        // Прогноз - из напоминания
                                        nextPeriodTag.income.average += reminderIncomeFinal;
                                        nextPeriodTag.income.maximum += reminderIncomeFinal;
                                        nextPeriodTag.income.planned += reminderIncomeFinal;
                                        nextPeriodTag.expense.average += reminderExpenseFinal;
                                        nextPeriodTag.expense.maximum += reminderExpenseFinal;
                                        nextPeriodTag.expense.planned += reminderExpenseFinal;
                                    }
                                    // Week 0 adds directly to actual, and other weeks are stored
                                    // as Integer-keyed children for the statistics step.
                                    if (reminderMarker == null || historyTransactionFinal != null) {
                                        // Из операции
                                        if (dayIndexFinal == 0) {
                                            // Суммировать
                                            nextPeriodTag.income.actual += incomeFinal;
                                            nextPeriodTag.expense.actual += expenseFinal;
                                        } else {
                                            // Добавить расчетному итогу конкретную неделю
                                            nextPeriodTag.income.addAmount(dayIndexFinal, incomeFinal);
                                            nextPeriodTag.expense.addAmount(dayIndexFinal, expenseFinal);
                                        }
                                    }
                                }
                            }
                        };
                        // Произвести обработку основного и родительских тегов
                        Tag firstTaxTag = null;
                        // The tag set is iterated in its own order, and tag ids that are not found
                        // in SessionCache are skipped.
                        if (item.tags != null && item.tags.size() > 0) {
                            for (String tagId : (java.util.Set<String>) item.tags) {
                                Tag tag = SessionCache.getTagById(tagId);
                                if (tag != null) {
                                    // Обработать основной тег
                                    tagVisitor.visit(tag);
                                    // Climbs the parent chain until a parent id cannot be
                                    // resolved, visiting each ancestor along the way.
                                    while (tag.parent != null) {
                                        // Обработать родительский тег
                                        Tag parentTag = SessionCache.getTagById(tag.parent);
                                        if (parentTag == null) {
                                            break;
                                        }
                                        tagVisitor.visit(parentTag);
                                        tag = parentTag;
                                    }
                                }
                                // tag has been moved up by the loop, so this records the topmost
                                // ancestor reached from the first resolvable tag.
                                if (firstTaxTag == null && tag != null) {
                                    firstTaxTag = tag;
                                }
                            }
                        }
                        // A row with no resolvable tag is added under the TagGroup built from
                        // null.
                        if (firstTaxTag == null) {
                            // Пустой тег
                            tagVisitor.visit(null);
                        }
                        // Если не напоминание и имеется сумма для прошедшего месяца - отложить ее
                        if (reminderMarker == null && yearMonth != null && !yearMonth.equals(startYearMonth) && item.date.compareTo(startDate) <= 0) {
                            // Only transactions from past months, up to startDate, are set aside.
                            // Income goes into expensesCurrent and expense into expensesNext,
                            // which feed income.total and expense.total below.
                            accumulate(expensesCurrent, firstTaxTag, yearMonth, income);
                            accumulate(expensesNext, firstTaxTag, yearMonth, expense);
                        }
                    }
                }
            } while(cursor.moveToNext());
            // Указать итоги в отложенных расходах
            for (HashMap<TagGroup,HashMap<YearMonth,Double>> monthlyIncomesAndExpenses: new HashMap[] {expensesCurrent,expensesNext}) {
                // One list per tag group, holding that group's monthly sums in hash order.
                for (HashMap<YearMonth,Double> categorySums: monthlyIncomesAndExpenses.values()) {
                    ArrayList<Double> amountsList = new ArrayList<Double>();
                    Iterator<YearMonth> iterator = categorySums.keySet().iterator();
                    int maxMonthsBackShift = 0;
                    while (iterator.hasNext()) {
                        YearMonth yearMonth = iterator.next();
                        amountsList.add(categorySums.get(yearMonth));
                        int monthsBackShift = yearMonth.monthsFrom(startYearMonth);
                        // The absolute value is taken, so the sign convention of monthsFrom does
                        // not matter here.
                        maxMonthsBackShift = Math.max(maxMonthsBackShift, Math.abs(monthsBackShift));
                    }
                    // Дополнить нулями месяцы без сумм
                    while (maxMonthsBackShift > amountsList.size()) {
                        // Months without sums count as zero. For example, sums of 100 and 50 with
                        // the oldest month three back become [100, 50, 0].
                        amountsList.add(0.0);
                    }
                    // Guards against an empty map for a tag group. Such maps are never created by
                    // accumulate, but the loop still checks.
                    if (amountsList.size() == 0) {
                        continue;
                    }
                    double sum = ZenUtils.average(amountsList, Double.class);
                    // Compares references to tell which of the two maps is being processed.
                    if (monthlyIncomesAndExpenses == expensesCurrent) {
                        currentPeriod.income.total += sum;
                    } else {
                        currentPeriod.expense.total += sum;
                    }
                }
            }
            // Закрыть помесячную выборку
            cursor.close();
            // Clearing the reference stops the finally block from closing an already closed
            // cursor.
            cursor = null;
            // Запланированные бюджеты (без итоговых)
            String[] budgetCriteria = new String[] { DateHelper.formatDate("yyyy-MM-dd", currentMonthStart), DateHelper.formatDate("yyyy-MM-dd", nextMonthStart) };
            // Reads the month's non-total budgets with a half-open date range, using the same
            // bounds as the month tree.
            cursor = ru.dalretra.android.infrastructure.db.DatabaseManager.getDatabase().query(ObjectTable.getQuotedTableName(Budget.class), ObjectTable.getColumns(Budget.class), "NOT total AND date >= ? AND date < ?", budgetCriteria, null, null, null);
            while (cursor.moveToNext()) {
                Budget budget = new Budget();
                budget.fromCursor(cursor);
                // Категория
                Tag tag = (budget.tag == null || budget.tag.length() == 0 ? null : SessionCache.getTagById(budget.tag));
                // Исходная сумма
                Summary summary = Summary.getOrCreate(currentPeriod, new TagGroup(tag));
                double income = (budget.income == null ? 0 : budget.income.doubleValue());
                double expense = (budget.outcome == null ? 0 : budget.outcome.doubleValue());
                // Указать, если не ноль
                if (Math.abs(income) >= 0.01) {
                    summary.income.budget += income;
                    // Если флаг не установлен, добавить сумму запланированного дохода/расхода
                    summary.income.budget += (budget.incomeLock != null && budget.incomeLock ? 0 : summary.income.planned);
                }
                if (Math.abs(expense) >= 0.01) {
                    summary.expense.budget += expense;
                    summary.expense.budget += (budget.outcomeLock != null && budget.outcomeLock ? 0 : summary.expense.planned);
                }
            }
            // Закрыть
            cursor.close();
            cursor = null;
            // Подсчитать среднее, максимум и отклонение по сохраненным суммам периодов
            double[] gapes = new double[5];
            double[] averageAndMaximumAndDeviation = new double[3];
            // The roots themselves are not visited, only their tag groups and the income and
            // expense subtrees below them.
            for (Summary summary: new Summary[]{currentPeriod,nextPeriod}) {
                for (Object tagKey: summary.keys()) {
                    Summary tagSummary = summary.child(tagKey);
                    for (Summary root: new Summary[]{tagSummary.income,tagSummary.expense}) {
                        ArrayList<Double> values = new ArrayList<Double>();
                        for (Object valueKey: root.keys()) {
                            int backShift = 0;
                            // Month-tree buckets are keyed by YearMonth and week-tree buckets by
                            // Integer. Any other key keeps a shift of 0.
                            if (valueKey.getClass() == YearMonth.class) {
                                backShift = ((YearMonth)valueKey).monthsFrom(startYearMonth);
                            } else if (valueKey.getClass() == Integer.class) {
                                backShift = (Integer)valueKey;
                            }
                            // Buckets more than five months or weeks back are excluded from
                            // statistics.
                            if (backShift < -5) {
                                continue;
                            }
                            double amount = root.child(valueKey).actual;
                            // Zero-valued buckets are left out, so they neither lower the average
                            // nor add to the gap totals.
                            if (amount != 0) {
                                // Only past months of the month tree's expense side feed the
                                // month-level average below.
                                if (backShift < 0 && summary == currentPeriod && root == tagSummary.expense) {
                                    gapes[-backShift-1] += amount;
                                }
                                values.add(amount);
                            }
                        }
                        // These assignments replace the average and maximum that the visitor built
                        // up from reminder amounts.
                        computeStats(values, averageAndMaximumAndDeviation);
                        root.average = averageAndMaximumAndDeviation[0];
                        root.maximum = averageAndMaximumAndDeviation[1];
                        root.deviation = averageAndMaximumAndDeviation[2];
                    }
                }
            }
            // Среднее ненулевых сумм расходов за прошлые периоды
            int c = 0;
            // Averages only the months that had expenses. For example, [200, 0, 100, 0, 0] gives
            // (200 + 100) / 2 = 150.
            for (int i = 0; i < gapes.length; i++) {
                if (gapes[i] != 0) {
                    currentPeriod.expense.average += gapes[i];
                    c++;
                }
            }
            if (c > 0) {
                currentPeriod.expense.average /= c;
            }
        }
        } finally {
            // Closes whichever cursor is still open if the query or the loop throws part way
            // through.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds value to the running sum for the tag's group and month, creating the inner map on first
     * use.
     */
    private void accumulate(HashMap<TagGroup, HashMap<YearMonth, Double>> monthlyTagValues, Tag tag, YearMonth yearMonth, double value) {
        TagGroup tagKey = new TagGroup(tag);
        HashMap<YearMonth, Double> monthlyValues = monthlyTagValues.get(tagKey);
        if (monthlyValues == null) {
            monthlyValues = new HashMap<YearMonth, Double>();
            monthlyTagValues.put(tagKey, monthlyValues);
        }
        Double total = monthlyValues.get(yearMonth);
        monthlyValues.put(yearMonth, total == null ? value : (total + value));
    }

    /**
     * Вычисление простой средней, максимума и стандартного отклонения
     * Если стандартное отклонение составляет более 30% от средней, средним становится максимум
     * @param values значения
     * @param averageAndMaximumAndDeviationHolder можно передать сюда массив из трех чисел, чтобы избежать создания нового,
     *                 по завершении в него записываются среднее, максимум и стандартное отклонение
     */
    public static double[] computeStats(ArrayList<Double> values, double[] averageAndMaximumAndDeviationHolder) {
        // Accepts null for the holder and then allocates a new three-element array, which is
        // returned in either case.
        if (averageAndMaximumAndDeviationHolder == null) {
            averageAndMaximumAndDeviationHolder = new double[3];
        }
        // Reset first, so an empty input returns zeros rather than the caller's old values.
        averageAndMaximumAndDeviationHolder[0] = 0;
        averageAndMaximumAndDeviationHolder[1] = 0;
        averageAndMaximumAndDeviationHolder[2] = 0;
        if (values == null || values.size() == 0) {
            return averageAndMaximumAndDeviationHolder;
        }
        double sum = 0;
        // Starts at 0, so a list of only negative values reports a maximum of 0.
        double max = 0;
        for (Number i: values) {
            double value = (i == null ? 0 : i.doubleValue());
            // Доп. обнуление слишком мелких цифр
            if (Math.abs(value) < 0.01) {
                // Near-zero values are zeroed in both passes so that the mean and the deviation
                // agree.
                value = 0;
            }
            if (max < value) {
                max = value;
            }
            sum += value;
        }
        // Null entries count in the divisor as zeros.
        double sr = sum / values.size();

        // Стандартное отклонение (сумма квадратов отклонений от среднего делится на числов значений, а затем из итога извлекается корень)
        if (sr != max) {
            // Skipped when the mean equals the maximum, for example when all values are equal, and
            // the deviation then stays 0. Otherwise this is the population standard deviation.
            double sd = 0;
            for (Number i: values) {
                double value  = (i == null ? 0 : i.doubleValue());
                // Доп. обнуление слишком мелких цифр
                if (Math.abs(value) < 0.01) {
                    value = 0;
                }
                // Квадрат отклонения
                sd += Math.pow(Math.abs(sr - value), 2);
            }
            // Стандартное отклонение
            sd = Math.sqrt(sd / values.size());
            // Если отклонение больше 30% от средней, указать максимум
            if (sd > 0.3 * Math.abs(sr)) {
                // For [100, 100, 10] the mean is 70 and the deviation is about 42.4, which exceeds
                // 21, so the reported average becomes 100.
                sr = max;
            }

            // The deviation is reported even when the mean is replaced by the maximum.
            averageAndMaximumAndDeviationHolder[2] = sd;
        }

        // Slot 0 holds the average, possibly replaced by the maximum, and slot 1 holds the
        // maximum.
        averageAndMaximumAndDeviationHolder[0] = sr;
        averageAndMaximumAndDeviationHolder[1] = max;

        return averageAndMaximumAndDeviationHolder;
    }

    /**
     * Tree node used at three levels: a period root, TagGroup children of that root, and YearMonth
     * or Integer bucket children under each income and expense subtree.
     */
    public static class Summary extends Node {
        /**
         * Set only by getOrCreate. Bucket nodes made by addAmount leave both fields null.
         */
        private Summary income;
        private Summary expense;
        /**
         * Accumulators filled by calculate. Buckets use only actual, and total is written only on
         * the month root.
         */
        public double budget;
        public double planned;
        public double actual;
        public double average;
        public double maximum;
        public double deviation;
        public double total;

        public Summary getExpense() {
            return expense;
        }

        @Override
        public Summary child(Object key) {
            return (Summary)super.child(key);
        }

        /**
         * Returns the existing child for tagKey, or builds one with empty income and expense
         * subtrees and attaches it when a parent is given.
         */
        public static Summary getOrCreate(Summary parent, TagGroup tagKey) {
            Summary summary = (parent == null ? null : parent.child(tagKey));
            if (summary == null) {
                summary = new Summary();
                summary.income = new Summary();
                summary.expense = new Summary();
                summary.value = tagKey;
                if (parent != null) {
                    parent.putChild(tagKey, summary);
                }
            }
            return summary;
        }

        /**
         * Creates the bucket for a month or week index on first use and sums repeated values into
         * it.
         */
        public void addAmount(Object yearMonthOrDayIndex, double value) {
            Summary child = child(yearMonthOrDayIndex);
            if (child == null) {
                child = new Summary();
                putChild(yearMonthOrDayIndex, child);
            }
            // Сумма за отдельный месяц или неделю
            child.actual += value;
        }
    }
}
