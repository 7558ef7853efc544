/*
 * Computes a month's budget figures for a reference date. calculate reads that month's
 * transactions and reminder markers for the session accounts. It sorts each amount into actual,
 * planned or processed buckets across budget, plan, forecast and period totals, then takes the
 * overall budget from the month's budget rows. The returned BudgetCalculator derives daily, weekly
 * and month-remaining amounts for a budget share given in percent; calculateAvailable chains
 * getAmounts and getLimits into adjustAvailable. loadBudgetSplit supplies the 50/20/30 percentages
 * from a challenge row, and two calendar helpers clamp week bounds to the current month.
 */
package ru.dalretra.android.holders.budget;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.viewholder.BaseViewHolder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.db.RepositoryImpl;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;
import ru.dalretra.mobile.domain.service.budget.BudgetService;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * Abstract view holder whose static members do the budget arithmetic for its subclasses; the
 * instance members only expose the current time.
 */
public abstract class BudgetHolder extends BaseViewHolder {

    BudgetHolder(View itemView) {
        super(itemView);
    }

    /**
     * Result of BudgetCalculator.getAmounts: all fields start at zero, and getAmounts either fills
     * them or leaves every field but daily at zero.
     */
    static class BudgetAmounts {
        BigDecimal today = BigDecimal.ZERO;
        BigDecimal week = BigDecimal.ZERO;
        BigDecimal available = BigDecimal.ZERO;
        BigDecimal monthRemainder = BigDecimal.ZERO;
        BigDecimal weekRemainder = BigDecimal.ZERO;
        BigDecimal reserve = BigDecimal.ZERO;
        BigDecimal daily = BigDecimal.ZERO;
    }

    /**
     * Filled by addToTotals from each row's actual amount; budget and budgetLocked come from the
     * first expense TagTotal budget row, and total is derived at the end of calculate.
     */
    public static class BudgetTotals {
        /**
         * Дата отсчета
         */
        private final Date date;
        /**
         * Бюджет
         */
        BigDecimal total = BigDecimal.ZERO;
        /**
         * Сумма из строки бюджета
         */
        public BigDecimal budget = BigDecimal.ZERO;
        /**
         * Фактические расходы за месяц
         */
        public BigDecimal spent = BigDecimal.ZERO;
        /**
         * Запланированные расходы за месяц
         */
        public BigDecimal planned = BigDecimal.ZERO;
        /**
         * Обработанные расходы за месяц
         */
        public BigDecimal processed = BigDecimal.ZERO;
        /**
         * Фактически потрачено в день отсчета
         */
        BigDecimal spentToday = BigDecimal.ZERO;
        /**
         * Фактически потрачено за предыдущий день
         */
        BigDecimal spentYesterday = BigDecimal.ZERO;
        /**
         * Бюджет зафиксирован
         */
        public boolean budgetLocked;

        BudgetTotals(@NonNull Date date) {
            this.date = date;
        }

        /**
         * Дата отсчета
         */
        public Date getDate() {
            return date;
        }
    }

    /**
     * Only sum is written in calculate: actual (neither planned nor processed) amounts in the
     * account's currency, floored at zero after the loop.
     */
    public static class ForecastTotals {
        /**
         * Прогноз остатка
         */
        BigDecimal sum = BigDecimal.ZERO;
        /**
         * Дата, по отношению к которой производится расчет
         */
        private final Date date;

        BigDecimal fixedSum = BigDecimal.ZERO;

        BigDecimal savingsSum = BigDecimal.ZERO;

        ForecastTotals(@NonNull Date date) {
            this.date = date;
        }
    }

    /**
     * Filled by addToPlanTotals from each row's plan amount, split into month, current-week and
     * reference-day buckets and by state.
     */
    static class PlanTotals {
        /**
         * Фактические фиксированные расходы
         */
        BigDecimal fixedSpent = BigDecimal.ZERO;
        /**
         * Фактические расходы
         */
        BigDecimal spent = BigDecimal.ZERO;
        /**
         * Фактические расходы за день отсчета
         */
        BigDecimal spentToday = BigDecimal.ZERO;
        /**
         * Фактические расходы за текущую неделю
         */
        BigDecimal spentThisWeek = BigDecimal.ZERO;
        /**
         * Запланированные расходы
         */
        BigDecimal planned = BigDecimal.ZERO;
        /**
         * Запланированные расходы на день отсчета
         */
        BigDecimal plannedToday = BigDecimal.ZERO;
        /**
         * Запланированные расходы на текущую неделю
         */
        BigDecimal plannedThisWeek = BigDecimal.ZERO;
        /**
         * Поправка к доступному до конца месяца остатку
         */
        BigDecimal adjustment = BigDecimal.ZERO;
        /**
         * Обработанные расходы
         */
        BigDecimal processed = BigDecimal.ZERO;
        /**
         * Обработанные расходы за текущую неделю
         */
        BigDecimal processedThisWeek = BigDecimal.ZERO;
        /**
         * Обработанные расходы за день отсчета
         */
        BigDecimal processedToday = BigDecimal.ZERO;
        /**
         * Дата, по отношению к которой производится расчет
         */
        private final Date date;

        PlanTotals(Date cal) {
            this.date = cal;
        }

        Date getDate() {
            return date;
        }
    }

    /**
     * Holds non-required plan amounts dated from the period-restricted week start; days is filled
     * by the BudgetCalculator constructor through countDays, so periodStart and fromToday must be
     * set before that.
     */
    public static class PeriodTotals {
        /**
         * Дата начала периода
         */
        Date periodStart;
        /**
         * Количество оставшихся дней
         */
        long days;
        /**
         * Сумма запланированных трат с начала периода
         */
        BigDecimal plannedSum = BigDecimal.ZERO;
        /**
         * Сумма обработанных трат с начала периода
         */
        BigDecimal processedSum = BigDecimal.ZERO;
        /**
         * Сумма фактических расходов с начала периода
         */
        BigDecimal spentSum = BigDecimal.ZERO;
        /**
         * Учитывать траты в день начала периода
         */
        boolean fromToday;

        PeriodTotals(Date periodStart, boolean fromToday) {
            this.periodStart = periodStart;
            this.fromToday = fromToday;
        }
    }

    /**
     * Percent shares read from a JSON settings string; used as percentSaveCategory /
     * percentFlCategory arguments elsewhere.
     */
    static class BudgetSplit {
        int fixed;
        int flexible;
        int savings;

        /**
         * getInt throws JSONException when a key is missing or its value is not numeric, so a
         * partly filled split never escapes; loadBudgetSplit turns that into null.
         */
        void parse(@NonNull String content) throws JSONException {
            JSONObject jo = new JSONObject(content);
            fixed = jo.getInt("fixed");
            flexible = jo.getInt("flexible");
            savings = jo.getInt("savings");
        }
    }

    /**
     * Output of BudgetCalculator.getLimits; fields left at zero when nothing is available by month
     * end.
     */
    static class BudgetLimits {
        BigDecimal available = BigDecimal.ZERO;
        BigDecimal dailyLimit = BigDecimal.ZERO;
        BigDecimal weeklyLimit = BigDecimal.ZERO;
        BigDecimal fixedRemainder = BigDecimal.ZERO;
    }

    /**
     * Рассчитывает бюджет на заданную дату
     *
     * @param accountId ИД счета
     * @param date      дата отсчета
     */
    @Nullable
    public static BudgetCalculator forDate(Long accountId, @NonNull Date date) {
        // With no period start and fromToday false, the period begins at the current week start,
        // and reference-day rows never enter the period sums.
        return calculate(accountId, date, null, false);
    }

    /**
     * Returns the filled calculator, or null after reporting any exception; the cursor is closed
     * on both paths.
     */
    @Nullable
    public static BudgetCalculator calculate(Long accountId, @NonNull Date date, Date periodStart, boolean fromToday) {
        Cursor c = null;
        // getAmounts writes into this array per row: index 0 is the actual amount and index 1 the
        // plan amount, either of which may be null; index 2 is not read here.
        final BigDecimal[] bigDecimals = new BigDecimal[3];
        final TransactionFilter filter = new TransactionFilter();
        filter.normalize();
        final PeriodTotals periodTotals = new PeriodTotals(periodStart, fromToday);
        // The constructor runs countDays right away, which reads periodStart and fromToday, so
        // periodTotals must be built first.
        final BudgetCalculator budgetCalculator = new BudgetCalculator(date, periodTotals);
        final BudgetTotals totals = budgetCalculator.getBudgetTotals();
        final PlanTotals planTotals = budgetCalculator.getPlanTotals();
        final ForecastTotals forecastTotals = budgetCalculator.getForecastTotals();

        // All three bounds are day starts; weekBegin is not clamped to the month here, but the
        // query only returns this month's rows, so earlier week days match nothing.
        final Date today = DateHelper.getDayStart(date, 0);
        final Date monthBegin = DateHelper.getMonthStart(today);
        final Date weekBegin = DateHelper.getWeekStart(today);
        // начало текущей недели или начало периода, если оно позже
        Date beginDateWithPeriodRestriction = periodTotals.periodStart != null ?
                new Date(Math.max(periodTotals.periodStart.getTime(), weekBegin.getTime())) : weekBegin;
        try {
            // Rows come back in the column order readTransaction expects.
            c = queryTransactions(date);
            while (c.moveToNext()) {
                Transaction transaction = readTransaction(c);

                transaction.getAmounts(accountId, filter, bigDecimals);
                final BigDecimal amount = bigDecimals[0];
                final BigDecimal planAmount = bigDecimals[1];

                boolean isPlanned = "planned".equals(transaction.state);
                boolean isProcessed = "processed".equals(transaction.state);

                if (amount != null) { //фактические затраты
                    addToTotals(totals, transaction, amount);
                }
                // если запланированная или обработанная не берем в баланс
                if (!isPlanned && !isProcessed) {
                    // Only actual rows reach this point, so the forecast sums actual movement
                    // converted for accountId.
                    BigDecimal forecastAmount = transaction.getAmountInCurrency(accountId, filter);

                    if (forecastAmount != null) {
                        forecastTotals.sum = forecastTotals.sum.add(forecastAmount);
                    }
                }
                if (planAmount != null) {
                    addToPlanTotals(planTotals, transaction, planAmount);

                    // нефиксированные траты с начала периода
                    if (!transaction.isRequired()
                            && (DateHelper.daysBetween(date, transaction.date) != 0
                            || DateHelper.daysBetween(transaction.date, beginDateWithPeriodRestriction) == 0
                            && periodTotals.fromToday)
                            && DateHelper.compareDays(transaction.date, beginDateWithPeriodRestriction) >= 0) {
                        // Reached for a non-required row dated on or after the period-restricted
                        // week start, other than the reference day; a reference-day row counts
                        // only when it is also that start day and fromToday is set. Example with
                        // the week starting Monday the 10th and a reference date of Wednesday the
                        // 12th: rows on the 11th and 15th count, rows on the 9th and 12th do not.
                        if (isPlanned) {
                            periodTotals.plannedSum = periodTotals.plannedSum.add(planAmount);
                        } else if (isProcessed) {
                            periodTotals.processedSum = periodTotals.processedSum.add(planAmount);
                        } else {
                            periodTotals.spentSum = periodTotals.spentSum.add(planAmount);
                        }
                    }
                }
            }
            filter.direction = MoneyObject.Direction.income;

            // бюджет
            MonthPeriod period = new MonthPeriod(new PlatformDate(monthBegin), 1, 0);
            // The service is built for the reference date and asked for one month starting at
            // monthBegin.
            BudgetService service = new BudgetService(new ManagedObjectContext(new RepositoryImpl()), new PlatformDate(date));

            List<BudgetRow> budgetRows = service.getRows(period, true);
            for (BudgetRow budgetRow : budgetRows) {

                // Only the first expense row of type TagTotal is used; if none exists, budget
                // stays zero and budgetLocked stays false.
                if (!budgetRow.getId().isIncome() && budgetRow.getId().getType() instanceof BudgetRow.Type.TagTotal) {
                    totals.budget = budgetRow.getBudget().getValue();
                    totals.budgetLocked = budgetRow.isLocked();
                    break;
                }
            }

            forecastTotals.sum = ZenUtils.max(new BigDecimal[]{BigDecimal.ZERO, forecastTotals.sum});
            // total is the maximum of zero, spent plus planned, and either the locked budget or
            // planned + processed + budget. Example: spent 300, planned 200, processed 50, budget
            // 1000 gives 1250 when unlocked and 1000 when locked.
            totals.total = ZenUtils.max(new BigDecimal[]{BigDecimal.ZERO, totals.spent.add(totals.planned),
                    totals.budgetLocked ? totals.budget : totals.planned.add(totals.processed).add(totals.budget)});
            return budgetCalculator;
        } catch (Exception e) {
            // The error is reported and control falls through to return null.
            DalreTra.reportError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Unions the month's transactions and reminder markers for the session's accounts, with both
     * bounds formatted as yyyy-MM-dd text. In the reminderMarker branch, state != 'deleted' is not
     * true for a NULL state, so markers without a state are dropped, while transactions with NULL
     * state are kept. The caller owns and must close the cursor.
     */
    private static Cursor queryTransactions(@NonNull Date date) {
        Date today = DateHelper.getDayStart(date, 0);
        Date fromDate = DateHelper.getMonthStart(today);
        // Both branches use < against the next month's first day, so transactions and reminders
        // on that day are excluded.
        Date tillDate = DateHelper.getMonthStartAfter(today, 1);

        // Column order is fixed by index in readTransaction: 0 income, 1 outcome, 2 incomeAccount,
        // 3 outcomeAccount, 4 date, 5 tag, 6 state.
        String query = "SELECT income, outcome, incomeAccount, outcomeAccount, "
                + "date, tag, state "
                + "FROM 'transaction' WHERE "
                + "date >= '" + DateHelper.format("yyyy-MM-dd", fromDate) + "' AND "
                + "  date < '" + DateHelper.format("yyyy-MM-dd", tillDate) + "' AND "
                + "(outcomeAccount IN " + SessionCache.getAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getAccountIdsSql() + ") "
                + "AND (state != 'deleted' OR state IS NULL) "
                + "UNION ALL "
                + "SELECT income, outcome, incomeAccount, outcomeAccount, "
                + "date, tag, state "
                + "FROM 'reminderMarker' WHERE "
                + "state != 'deleted' AND "
                + "date >= '" + DateHelper.format("yyyy-MM-dd", fromDate) + "' AND "
                + "date <  '" + DateHelper.format("yyyy-MM-dd", tillDate) + "' "
                + "AND (outcomeAccount IN " + SessionCache.getAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getAccountIdsSql() + ") ";

        return DatabaseManager.getDatabase().rawQuery(query, null);
    }

    @NonNull
    private static Transaction readTransaction(Cursor cursor) {
        // Null amounts become zero. The date is truncated to the day start because addToPlanTotals
        // compares it with compareTo against day starts, where any time part would break the
        // equality test for the reference day.
        Transaction t = new Transaction();

        t.income = ZenUtils.valueOrDefault(ObjectTable.getCursorValue(BigDecimal.class, cursor, 0), BigDecimal.ZERO);
        t.incomeAccount = ObjectTable.getCursorValue(String.class, cursor, 2);

        t.outcome = ZenUtils.valueOrDefault(ObjectTable.getCursorValue(BigDecimal.class, cursor, 1), BigDecimal.ZERO);
        t.outcomeAccount = ObjectTable.getCursorValue(String.class, cursor, 3);
        t.date = DateHelper.getDayStart(ObjectTable.getCursorValue(Date.class, cursor, 4), 0); // сбрасываем время
        String tag = ObjectTable.getCursorValue(String.class, cursor, 5);
        t.setTagsFromString(tag);
        t.state = ObjectTable.getCursorValue(String.class, cursor, 6);
        return t;
    }

    /**
     * Добавление в итоги суммы фактических/запланированных/обработанных трат
     *
     * @param pt      ссылка на итоги
     * @param t       транзакция
     * @param trnSum  сумма
     */
    private static void addToPlanTotals(PlanTotals pt, Transaction t, BigDecimal trnSum) {
        // Every non-required row lands in one month bucket by state. It also lands in a week
        // bucket when its date is in [beginWeek, beginWeek + 7 days), and in a day bucket when it
        // equals the reference day. Required rows only add to fixedSpent, and only when they are
        // actual. Example: a flexible planned 100 on the reference day adds 100 to planned,
        // plannedThisWeek and plannedToday.
        Date today = DateHelper.getDayStart(pt.getDate(), 0);
        Date beginWeek = DateHelper.getWeekStart(today);
        Date endWeek = DateHelper.getDayStart(beginWeek, 7);
        boolean isPlanned = "planned".equals(t.state);
        boolean isProcessed = "processed".equals(t.state);

        if (t.isRequired() && !isPlanned && !isProcessed) {
            pt.fixedSpent = pt.fixedSpent.add(trnSum);
        }

        if (!t.isRequired()) {
            if (isPlanned) {
                pt.planned = pt.planned.add(trnSum);
            } else if (isProcessed) {
                pt.processed = pt.processed.add(trnSum);
            } else {
                pt.spent = pt.spent.add(trnSum);
            }
            // учитываем только текущую неделю
            if (t.date.compareTo(beginWeek) < 0 ||
                    t.date.compareTo(endWeek) >= 0) {
                return;
            }
            if (isPlanned) {
                pt.plannedThisWeek = pt.plannedThisWeek.add(trnSum);
            } else if (isProcessed) {
                pt.processedThisWeek = pt.processedThisWeek.add(trnSum);
            } else {
                pt.spentThisWeek = pt.spentThisWeek.add(trnSum);
            }
            // анализируем текущий день
            if (t.date.compareTo(today) != 0) {
                return;
            }
            if (isPlanned) {
                pt.plannedToday = pt.plannedToday.add(trnSum);
            } else if (isProcessed) {
                pt.processedToday = pt.processedToday.add(trnSum);
            } else {
                pt.spentToday = pt.spentToday.add(trnSum);
            }
        }
    }

    /**
     * Добавление в итоги суммы фактических/запланированных/обработанных трат
     *
     * @param bt     ссылка на итоги
     * @param t      транзакция
     * @param trnSum сумма
     */
    private static void addToTotals(BudgetTotals bt, Transaction t, BigDecimal trnSum) {
        // Buckets by state, checking processed before planned; any other state, including null,
        // counts as actual spending and may also count as today's or yesterday's spending.
        if ("processed".equals(t.state)) {
            bt.processed = bt.processed.add(trnSum);
        } else if ("planned".equals(t.state)) {
            bt.planned = bt.planned.add(trnSum); // запл. за период
        } else {
            bt.spent = bt.spent.add(trnSum);

            // daysBetween from the row date to the reference date: 0 means the same day, 1 means
            // the day before; other days only add to spent.
            if (DateHelper.daysBetween(t.date, bt.getDate()) == 0) {
                bt.spentToday = bt.spentToday.add(trnSum);
            } else if (DateHelper.daysBetween(t.date, bt.getDate()) == 1) {
                // траты за предыдущий день
                bt.spentYesterday = bt.spentYesterday.add(trnSum);
            }
        }
    }

    /**
     * Загружает распределение бюджета челленджа 50/20/30
     */
    BudgetSplit loadBudgetSplit(SQLiteDatabase database) {
        // Returns null when no 50/20/30 challenge row exists, when its settings fail to parse, or
        // on any query error, so callers must handle null before calculateAvailable.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT settings FROM challenge WHERE type = \"50/20/30\" LIMIT 1", null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            BudgetSplit budgetSplit = new BudgetSplit();
            budgetSplit.parse(cursor.getString(0));
            return budgetSplit;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Holds the four totals, all tied to one reference date; calculate fills them through the
     * getters, and the methods below only read them.
     */
    public static class BudgetCalculator {
        private final BudgetTotals tagTotals;
        private final PlanTotals planTotals;
        private final ForecastTotals forecastTotals;
        private final PeriodTotals periodTotals;
        private Date date;

        BudgetCalculator(@NonNull Date date, @NonNull PeriodTotals periodTotals) {
            this.date = date;
            this.tagTotals = new BudgetTotals(date);
            this.planTotals = new PlanTotals(date);
            this.forecastTotals = new ForecastTotals(date);

            // подсчитываем оставшиеся дни, чтобы ограничить доступные средства
            this.periodTotals = periodTotals;
            // countDays reads periodTotals, so the assignment above has to come first.
            this.periodTotals.days = countDays();
        }

        /**
         * Дневной бюджет до конца месяца
         *
         * @param percentSaveCategory доля бюджета в процентах
         * @return Бюджет на день
         */
        BigDecimal getDailyAmount(int percentSaveCategory) {
            // Takes the percent share of total and removes actual flexible spending made before
            // this week, plus planned spending. It spreads the rest over the days from the clamped
            // week start to month end. Example: total 30000 at 50% gives 15000; with spent 4000,
            // spentThisWeek 1000 and planned 2000, 10000 remains; with the week starting on the
            // 10th of a 30-day month, that is divided by 21 days.
            if (tagTotals != null) {
                // бюджет должен быть > 0
                if (tagTotals.total.signum() <= 0) {
                    return BigDecimal.ZERO;
                }
                // доля бюджета
                BigDecimal bigFlPr = tagTotals.total.multiply(
                        new BigDecimal((float) (percentSaveCategory / 100.0))
                );

                // получаем размер оставшихся трат c учетом запланированных
                BigDecimal dailyAmount = bigFlPr.subtract(planTotals.spent.subtract(planTotals.spentThisWeek)).subtract(planTotals.planned);
                if (dailyAmount.signum() <= 0) {
                    return BigDecimal.ZERO;
                }
                // разделение на дни с начала текущей недели по конец месяца включительно
                long numberOfDays = DateHelper.daysBetween(getMonthStartCalendar(date).getTime(), DateHelper.getMonthEnd(date)) + 1;
                // ROUND_DOWN keeps the dividend's scale, so the daily figure is truncated and
                // never exceeds the exact share.
                return dailyAmount.
                        divide(new BigDecimal(numberOfDays), BigDecimal.ROUND_DOWN);
            } else return null;
        }

        /**
         * Возвращает количество дней в периоде
         */
        long countDays() {
            // monthEnd here is the first day of next month, used as an exclusive bound. Example
            // with the week starting Monday the 10th and a reference date of Wednesday the 12th:
            // without a period, days is the count from the 10th to the 12th. With a period
            // starting on the 12th and fromToday set, it is the count from the 12th to the next
            // week start, the 17th, capped by next month's start.
            Date monthBegin = DateHelper.getMonthStart(date);
            Date monthEnd = DateHelper.getMonthStartAfter(date, 1);

            Date weekBegin = new Date(Math.max(DateHelper.getWeekStart(date).getTime(), monthBegin.getTime()));
            Date monthBeginOrBeginWeek = new Date(Math.min(DateHelper.getWeekStartAfter(date, 1).getTime(), monthEnd.getTime()));
            // начало периода
            Date beginDateWithPeriodRestriction = periodTotals.periodStart != null ?
                    new Date(Math.max(periodTotals.periodStart.getTime(), weekBegin.getTime())) : weekBegin;
            return DateHelper.compareDays(beginDateWithPeriodRestriction, date) == 0 && periodTotals.fromToday ?
                    DateHelper.daysBetween(beginDateWithPeriodRestriction, monthBeginOrBeginWeek) :
                    DateHelper.daysBetween(beginDateWithPeriodRestriction, date);
        }

        /**
         * Возвращает остаток на текущий месяц
         */
        BudgetAmounts getAmounts(final int percentSaveCategory) {
            // Any exception, including a null daily amount, makes this return null instead of
            // partial amounts.
            try {
                BudgetAmounts amounts = new BudgetAmounts();

                // количество дней в месяце
                Calendar currentDayCal = Calendar.getInstance();
                currentDayCal.setTime(DateHelper.getMonthEnd(date));
                // Day-of-month of the month's last day, i.e. the number of days in the month.
                int currentDay = currentDayCal.get(Calendar.DAY_OF_MONTH);

                // доля бюджета
                BigDecimal bigCategoryPart = tagTotals.total.multiply(new BigDecimal((float) (percentSaveCategory / 100.0)));

                // фактические расходы за месяц
                BigDecimal plannedTotalExpense = planTotals.spent;

                // доля бюджета на дни от выбранной даты до конца месяца
                BigDecimal forMonthByDateLimit = bigCategoryPart.
                        multiply(new BigDecimal(DateHelper.daysBetween(date, DateHelper.getMonthEnd(date)) + 1)).
                        divide(new BigDecimal(currentDay), BigDecimal.ROUND_DOWN);
                BigDecimal availables = bigCategoryPart.subtract(plannedTotalExpense);

                // дневной бюджет
                BigDecimal forDayLimit = getDailyAmount(percentSaveCategory);

                // бюджет до конца текущей недели
                BigDecimal forWeekLimit = forDayLimit.multiply(new BigDecimal(DateHelper.daysBetween(date, getWeekStartCalendar(date).getTime()) + 1));

                BigDecimal forWeekLimitBMonth;
                // Daily amount times the days of the current week that fall inside this month,
                // plus planned spending for this week.
                forWeekLimitBMonth =
                        forDayLimit.multiply(new BigDecimal(
                                DateHelper.daysBetween(getMonthStartCalendar(date).getTime(), getWeekStartCalendar(date).getTime()) + 1))
                                .add(planTotals.plannedThisWeek);

                amounts.daily = forDayLimit;
                // A negative week figure zeroes every amount except daily.
                if (BigDecimal.ZERO.compareTo(forWeekLimitBMonth) <= 0) {
                    amounts.available = availables;
                    amounts.week = forWeekLimitBMonth;
                    amounts.today = forDayLimit.add(planTotals.plannedToday);
                    amounts.weekRemainder = forWeekLimit;
                    amounts.monthRemainder = forMonthByDateLimit;
                } else {
                    amounts.available = BigDecimal.ZERO;
                    amounts.week = BigDecimal.ZERO;
                    amounts.today = BigDecimal.ZERO;
                    amounts.weekRemainder = BigDecimal.ZERO;
                    amounts.monthRemainder = BigDecimal.ZERO;
                }
                return amounts;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The fixed share minus actual fixed spending gives fixedRemainder; when fixed spending
         * overshoots, the overshoot cuts a positive available. Example: total 30000, fixed 50%
         * with fixedSpent 16000 gives -1000; flexible 30% with spent 3000 gives 6000, reduced to
         * 5000.
         */
        BudgetLimits getLimits(final int percentSaveCategory, final int percentFlCategory) {
            BudgetLimits budgetLimits = new BudgetLimits();
            BigDecimal flCategory = tagTotals.total.multiply(new BigDecimal(percentFlCategory / 100f));
            BigDecimal bigCategoryPart = tagTotals.total.multiply(new BigDecimal(percentSaveCategory / 100f));
            budgetLimits.available = bigCategoryPart.subtract(planTotals.spent); // доступные средства
            budgetLimits.fixedRemainder = flCategory.subtract(planTotals.fixedSpent);
            if (budgetLimits.available.signum() == 1 && budgetLimits.fixedRemainder.signum() == -1)
                budgetLimits.available = budgetLimits.available.add(budgetLimits.fixedRemainder);

            // Same as available but including adjustment; limits are computed only when this stays
            // positive.
            BigDecimal availableByEnd = bigCategoryPart.subtract(planTotals.spent).
                    add(planTotals.adjustment);
            if (availableByEnd.signum() == 1 && budgetLimits.fixedRemainder.signum() == -1)
                availableByEnd = availableByEnd.add(budgetLimits.fixedRemainder);
            if (availableByEnd.signum() == 1) {
                Date monthBegin = DateHelper.getMonthStart(date);
                Date monthEnd = DateHelper.getMonthStartAfter(date, 1);

                // с начала недели, но не раньше начала месяца
                Date weekBegin = new Date(Math.max(DateHelper.getWeekStart(date).getTime(), monthBegin.getTime()));
                // количество дней до конца месяца
                long days = DateHelper.daysBetween(weekBegin, monthEnd);
                if (days > 0) {
                    // Days of the current week that fall inside this month, never more than 7.
                    int expiredWeekDays = Math.min(7, (int) DateHelper.daysBetween(getMonthStartCalendar(date).getTime(),
                            getWeekStartCalendar(date).getTime()) + 1);
                    // доступные до конца месяца средства
                    BigDecimal availables = availableByEnd.subtract(planTotals.planned).subtract(planTotals.processed);
                    // The 4 is the rounding-mode constant ROUND_HALF_UP, not a scale; the quotient
                    // keeps the scale of availables.
                    BigDecimal dailyAvailables = availables
                            .divide(new BigDecimal(days), 4);
                    BigDecimal sumAvg = dailyAvailables.add(planTotals.plannedToday).add(planTotals.processedToday);
                    // Today's share plus planned and processed for today, minus actual spending
                    // today; floored at zero below.
                    BigDecimal avgLimit = (sumAvg).subtract(planTotals.spentToday);
                    budgetLimits.dailyLimit = BigDecimal.ZERO.max(avgLimit);
                    // The zero floor applies before spentThisWeek is subtracted, so weeklyLimit
                    // can be negative.
                    budgetLimits.weeklyLimit = BigDecimal.ZERO.max(dailyAvailables.multiply(new BigDecimal(expiredWeekDays)).
                            add(planTotals.plannedThisWeek).add(planTotals.processedThisWeek)).subtract(planTotals.spentThisWeek);
                }
            }
            return budgetLimits;
        }

        public PeriodTotals getPeriodTotals() {
            return periodTotals;
        }

        public BudgetTotals getBudgetTotals() {
            return tagTotals;
        }

        PlanTotals getPlanTotals() {
            return planTotals;
        }

        public ForecastTotals getForecastTotals() {
            return forecastTotals;
        }

        /**
         * Доступный остаток на день по распределению бюджета
         *
         * @return Бюджет
         */
        BigDecimal calculateAvailable(@NonNull BudgetSplit budgetSplit) {
            // The flexible percent is the share in both calls and the fixed percent sizes
            // fixedRemainder; only the daily amount and dailyLimit are used.
            BudgetAmounts budgetAmounts = getAmounts(budgetSplit.flexible);
            BudgetLimits budgetLimits = getLimits(budgetSplit.flexible, budgetSplit.fixed);
            return adjustAvailable(budgetAmounts.daily, budgetLimits.dailyLimit);
        }

        /**
         * Применяет исключения по получению правильного доступного остатка на день
         */
        @NonNull
        BigDecimal adjustAvailable(BigDecimal dailyAmt, BigDecimal avgLimit) {
            // Multiplies the daily amount by the period's day count, then adds planned and
            // processed period sums and subtracts actual period spending. A negative avgLimit is
            // added when the result is positive, unless the reference date is the period start
            // with fromToday set. Example: daily 500, days 2, plannedSum 300, spentSum 700 gives
            // 600; the result is floored at zero.
            Date monthBegin = DateHelper.getMonthStart(date);
            Date weekBegin = new Date(Math.max(DateHelper.getWeekStart(date).getTime(), monthBegin.getTime()));
            // начало недели или начало периода, если оно позже
            final Date beginDateWithPeriodRestriction = periodTotals.periodStart != null ?
                    new Date(Math.max(periodTotals.periodStart.getTime(), weekBegin.getTime())) :
                    weekBegin;
            BigDecimal availables = dailyAmt.multiply(new BigDecimal(periodTotals.days)).
                            add(periodTotals.plannedSum).
                            add(periodTotals.processedSum).
                            subtract(periodTotals.spentSum);
            if (BigDecimal.ZERO.compareTo(availables) < 0 &&
                    BigDecimal.ZERO.compareTo(avgLimit) > 0 &&
                    (DateHelper.daysBetween(beginDateWithPeriodRestriction, date) != 0
                            || !periodTotals.fromToday)) {
                availables = availables.add(avgLimit);
            }
            return availables.max(BigDecimal.ZERO);
        }
    }

    /**
     * Возвращает начало текущей недели, но не раньше начала месяца
     *
     * @param currentDate текущий день
     * @return начало текущей недели в пределах месяца
     */
    @NonNull
    static Calendar getMonthStartCalendar(@NonNull Date currentDate) {
        // Returns the week start, or the month start when the week began in an earlier month.
        // Example: on the 2nd, with the week starting on the 28th of the previous month, it
        // returns the 1st.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        Calendar calMonthBegin = Calendar.getInstance();
        calMonthBegin.setTime(DateHelper.getWeekStart(currentDate)); // Getting first day of current week
        // если неделя начинается в другом месяце
        if (calMonthBegin.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
            calMonthBegin.setTime(DateHelper.getMonthStart(currentDate));
        }
        return calMonthBegin;
    }

    /**
     * Возвращает конец текущей недели, но не позже конца месяца
     *
     * @param currentDate текущий день
     * @return конец текущей недели в пределах месяца
     */
    @NonNull
    static Calendar getWeekStartCalendar(@NonNull Date currentDate) {
        // Returns the week end, or the month's last day when the week ends in the next month.
        // Example: on the 30th, with the week ending on the 2nd of next month, it returns the
        // 30th.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        Calendar calMonthBegin = Calendar.getInstance();
        calMonthBegin.setTime(DateHelper.getWeekEnd(currentDate)); // Getting last day of current week
        // если неделя заканчивается в другом месяце
        if (calMonthBegin.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
            calMonthBegin.setTime(DateHelper.getMonthEnd(currentDate));
        }
        return calMonthBegin;
    }


    /**
     * Uses now(), so a subclass overriding now() changes the time this calendar is set to.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(now());
        return cal;
    }

    public Date now() {
        return new Date();
    }
}
