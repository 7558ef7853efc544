/*
 * Builds one month's budget figures for a widget. fetchData runs one SQL query over the month's
 * transactions and reminder markers and turns each row into a Transaction. It adds each row's
 * income and outcome, in the requested currency and over active accounts, into IncomeData,
 * OutcomeData, SavingsData and FromStartDateData totals, split by state: planned, processed, or
 * anything else. It then reads the month's income budget delta and lock from a Report and settles
 * the final income. The returned BudgetData turns those totals into limits, rests and savings,
 * using the percentage split that getBudgetSettings reads from a challenge row.
 */
package ru.dalretra.android.holders.budget;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import android.view.View;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.holders.RecyclerViewHolder;
import ru.dalretra.android.suggest.Month;
import ru.dalretra.android.suggest.Report;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

/**
 * The static helpers and nested data classes need no holder instance; only getDate, getCalendar
 * and getBudgetSettings belong to an instance.
 */
public class BaseBudgetWidgetViewHolder extends RecyclerViewHolder {
  /**
   * JSON keys read by BudgetSettings.getFromJson; the fixed and flexible values are later divided
   * by 100 and used as percentages of income.
   */
  private static final String SETTINGS_FIXED = "fixed";
  private static final String SETTINGS_FLEXIBLE = "flexible";
  private static final String SETTINGS_SAVINGS = "savings";

  BaseBudgetWidgetViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * Passes no start date and startDateNotSkipped false, so the from-start-date totals begin at the
   * first day of the week.
   */
  public static BudgetData fetchData(Long currency, Date date) {
    return fetchData(currency, date, null, false);
  }

  /**
   * Returns null instead of throwing when any step fails, so callers must check the result before
   * using it.
   */
  public static BudgetData fetchData(Long currency, Date date, Date startDate, boolean startDateNotSkipped) {
    // The array is reused for every row; after each getAmounts call, slot 0 is read as income and
    // slot 1 as outcome, and a null slot is skipped.
    BigDecimal[] sums = new BigDecimal[3];
    TransactionFilter filter = new TransactionFilter();
    filter.addActiveAccounts();
    BaseBudgetWidgetViewHolder.FromStartDateData fromStartDateData = new BaseBudgetWidgetViewHolder.FromStartDateData(startDate, startDateNotSkipped);
    BaseBudgetWidgetViewHolder.BudgetData budgetData = new BaseBudgetWidgetViewHolder.BudgetData(date, fromStartDateData);
    BaseBudgetWidgetViewHolder.IncomeData incomeData = budgetData.getIncomeData();
    BaseBudgetWidgetViewHolder.OutcomeData outcomeData = budgetData.getOutcomeData();
    BaseBudgetWidgetViewHolder.SavingsData savingsData = budgetData.getSavingsData();
    Date today = ZenDate.getDayWithOffset(date, 0);
    Date startDateWeek = ZenDate.getFirstDayOfWeek(today);
    Date firstDateOfMonth = ZenDate.getFirstDayOfMonth(today);
    // The effective start is the later of the given start date and the first day of this week. For
    // example, a start date on the 3rd with a week starting on the 5th gives the 5th.
    if (fromStartDateData.startDate != null) {
      startDate = new Date(Math.max(fromStartDateData.startDate.getTime(), startDateWeek.getTime()));
    } else {
      startDate = startDateWeek;
    }

    Cursor cursor = null;
    try {
      // The cursor only returns rows from the calendar month that contains date, so earlier weeks
      // never show up here.
      cursor = getDataCursorByDate(date);
      while (cursor.moveToNext()) {
        Transaction transaction = getTransactionFromDataCursor(cursor);
        transaction.getAmounts(currency, filter, sums);
        BigDecimal incomeSum = sums[0];
        BigDecimal outcomeSum = sums[1];
        // A state that is neither planned nor processed, including null, is treated as an
        // ordinary, completed entry in every total below.
        boolean isPlanned = "planned".equals(transaction.state);
        boolean isProcessed = "processed".equals(transaction.state);
        if (incomeSum != null) {
          updateIncomeData(incomeData, transaction, incomeSum);
        }

        // Only rows that are neither planned nor processed count toward savings. The total may go
        // negative here and is floored at zero after the loop.
        if (!isPlanned && !isProcessed) {
          BigDecimal savings = transaction.getAmountInCurrency(currency, filter);
          if (savings != null) {
            savingsData.savings = savingsData.savings.add(savings);
          }
        }

        if (outcomeSum != null) {
          updateOutcomeData(outcomeData, transaction, outcomeSum);
          // Non-required outcome counts toward the from-start totals unless it falls on the
          // reference day itself. The exception is when that day is also the start day and
          // startDateNotSkipped is set. Rows before the effective start are then dropped by the
          // date comparison below.
          if (!transaction.isRequired()
              && (ZenDate.getIntervalInDays(date, transaction.date) != 0L
                || (ZenDate.getIntervalInDays(transaction.date, startDate) == 0L && fromStartDateData.startDateNotSkipped))) {
            if (ZenDate.compareDate(transaction.date, startDate) >= 0) {
              if (isPlanned) {
                fromStartDateData.outcomeUnrequiredFromStartDatePlanned = fromStartDateData.outcomeUnrequiredFromStartDatePlanned.add(outcomeSum);
              } else if (isProcessed) {
                fromStartDateData.outcomeUnrequiredFromStartDateProcessed = fromStartDateData.outcomeUnrequiredFromStartDateProcessed.add(outcomeSum);
              } else {
                fromStartDateData.outcomeUnrequiredFromStartDate = fromStartDateData.outcomeUnrequiredFromStartDate.add(outcomeSum);
              }
            }
          }
        }
      }

      // The direction is changed only after the loop, so the transaction totals above used the
      // unchanged filter, while the budget lookup reads the income side.
      filter.direction = MoneyObject.Direction.income;
      Month month = new Month(firstDateOfMonth);
      Report budget = new Report();
      budget.fetchBudget("date = '" + month.toString() + "'", filter, true);
      // get(month) may return null, for example when no budget row exists; then incomeDelta stays
      // zero and incomeLock stays false.
      budget = budget.get(month);
      if (budget != null) {
        incomeData.incomeDelta = budget.budgetDelta;
        incomeData.incomeLock = budget.budgetLock;
      }

      savingsData.savings = ZenUtils.max(BigDecimal.ZERO, savingsData.savings);
      // Income is the largest of three values: zero, actual plus planned income, and the budget
      // figure. The budget figure is the delta alone when locked, otherwise planned plus processed
      // plus delta. Example: current 1000, planned 200, processed 300, delta 100, unlocked gives
      // max(0, 1200, 600) = 1200. The same totals, locked with delta 1500, give 1500.
      incomeData.income = ZenUtils.max(
          BigDecimal.ZERO,
          incomeData.incomeCurrent.add(incomeData.incomePlanned),
          incomeData.incomeLock
              ? incomeData.incomeDelta
              : incomeData.incomePlanned
                  .add(incomeData.incomeProcessed)
                  .add(incomeData.incomeDelta)
      );
      return budgetData;
    } catch (Exception e) {
      // The error is reported and null is returned, while the finally block still closes the
      // cursor.
      DalreTra.reportError(e);
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * The column indexes follow the SELECT order in getDataCursorByDate: income 0, outcome 1,
   * incomeAccount 2, outcomeAccount 3, date 4, tag 5, state 6. Reordering the query requires
   * changing these. Null amounts become zero.
   */
  private static Transaction getTransactionFromDataCursor(Cursor cursor) {
    Transaction transaction = new Transaction();
    transaction.income = ZenUtils.notNull(ObjectTable.readCursor(BigDecimal.class, cursor, 0), BigDecimal.ZERO);
    transaction.incomeAccount = ObjectTable.readCursor(String.class, cursor, 2);
    transaction.outcome = ZenUtils.notNull(ObjectTable.readCursor(BigDecimal.class, cursor, 1), BigDecimal.ZERO);
    transaction.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
    // The date is normalised with getDayWithOffset(…, 0). The exact compareTo(today) == 0 check in
    // updateOutcomeData depends on this matching the normalised reference day.
    transaction.date = ZenDate.getDayWithOffset(ObjectTable.readCursor(Date.class, cursor, 4), 0);
    transaction.setTagsFromString(ObjectTable.readCursor(String.class, cursor, 5));
    transaction.state = ObjectTable.readCursor(String.class, cursor, 6);
    return transaction;
  }

  /**
   * Selects the half-open window from the first day of this month up to, but not including, the
   * first day of the next month.
   */
  private static Cursor getDataCursorByDate(Date date) {
    date = ZenDate.getDayWithOffset(date, 0);
    Date startDate = ZenDate.getFirstDayOfMonth(date);
    Date endDate = ZenDate.getFirstDayOfMonthWithOffset(date, 1);

    // Transactions and reminder markers both stop before the first day of the next month (<).
    // Transactions with a null state are kept, but reminder markers need a non-null
    // state other than 'deleted', since != against NULL is never true in SQL.
    String query =
        "SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state " +
            "FROM 'transaction' " +
            "WHERE date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "' AND " +
            "  date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "' AND " +
            "  (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + ") AND " +
            "  (state != 'deleted' OR state IS NULL) " +
            "UNION ALL SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state " +
            "FROM 'reminderMarker' " +
            "WHERE state != 'deleted' AND " +
            "  date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "' AND " +
            "  date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "' AND " +
            "  (outcomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + " OR incomeAccount IN " + SessionCache.getFlaggedAccountIdsSql() + ") ";

    // The query takes no bind arguments; every value is already written into the SQL string.
    return DatabaseManager.getDatabase().rawQuery(query, null);
  }

  /**
   * Returns the first day of the week, clamped to this month. If the month starts on a Wednesday
   * and the week on the Monday before it, the result is the 1st.
   */
  static Calendar getFirstDayOfWeekInMonth(Date date) {
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTime(date);
    Calendar firstDayOfWeek = Calendar.getInstance();
    firstDayOfWeek.setTime(ZenDate.getFirstDayOfWeek(date));
    if (firstDayOfWeek.get(Calendar.MONTH) != dateCalendar.get(Calendar.MONTH)) {
      //Week starts in the previous month, so clamp it to the first day of this month
      firstDayOfWeek.setTime(ZenDate.getFirstDayOfMonth(date));
    }

    return firstDayOfWeek;
  }

  /**
   * Mirrors getFirstDayOfWeekInMonth: a week that runs into the next month ends on the last day of
   * this month instead.
   */
  static Calendar getLastDayOfWeekInMonth(Date date) {
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTime(date);
    Calendar lastDayOfWeek = Calendar.getInstance();
    lastDayOfWeek.setTime(ZenDate.getLastDayOfWeek(date));
    if (lastDayOfWeek.get(Calendar.MONTH) != dateCalendar.get(Calendar.MONTH)) {
      //Week ends in the next month, so clamp it to the last day of this month
      lastDayOfWeek.setTime(ZenDate.getLastDayOfMonth(date));
    }

    return lastDayOfWeek;
  }

  /**
   * The reference moment for this holder is a new Date on each call, so two calls can differ;
   * getCalendar wraps the same value.
   */
  public Date getDate() {
    return new Date();
  }

  public Calendar getCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(getDate());
    return calendar;
  }

  /**
   * Reads the settings of the first challenge row whose type is "50/20/30". It returns null when
   * there is no such row, when the JSON cannot be parsed or lacks a key, or when the query itself
   * fails.
   */
  BudgetSettings getBudgetSettings(SQLiteDatabase db) {
    Cursor cursor = null;
    try {
      String query = "SELECT settings FROM challenge WHERE type = \"50/20/30\" LIMIT 1";
      cursor = db.rawQuery(query, null);
      if (cursor.moveToFirst()) {
        BudgetSettings settings = new BudgetSettings();
        settings.getFromJson(cursor.getString(0));
        return settings;
      }
    } catch (JSONException e) {
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      // The cursor is closed on every path, including the early returns inside try.
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Income is split by state into processed, planned and current totals. Only current income is
   * also counted by day: an interval of 0 days from the reference day adds to incomeDay, and an
   * interval of 1 day adds to incomeYesterday.
   */
  private static void updateIncomeData(IncomeData incomeData, Transaction transaction, BigDecimal income) {
    if ("processed".equals(transaction.state)) {
      incomeData.incomeProcessed = incomeData.incomeProcessed.add(income);
    } else if ("planned".equals(transaction.state)) {
      incomeData.incomePlanned = incomeData.incomePlanned.add(income);
    } else {
      incomeData.incomeCurrent = incomeData.incomeCurrent.add(income);
      if (ZenDate.getIntervalInDays(transaction.date, incomeData.getDate()) == 0L) {
        incomeData.incomeDay = incomeData.incomeDay.add(income);
      } else if (ZenDate.getIntervalInDays(transaction.date, incomeData.getDate()) == 1L) {
        incomeData.incomeYesterday = incomeData.incomeYesterday.add(income);
      }
    }
  }

  /**
   * Required outcome is counted unless planned. Non-required outcome is split by state at three
   * nested levels: month, current week, and today. A non-required row dated today therefore adds
   * to its month, week and day totals at once.
   */
  private static void updateOutcomeData(OutcomeData outcomeData, Transaction transaction, BigDecimal outcome) {
    Date today = ZenDate.getDayWithOffset(outcomeData.getDate(), 0);
    Date firstDayOfWeek = ZenDate.getFirstDayOfWeek(today);
    // The week is the half-open range from its first day up to seven days later. It is not clamped
    // to the month, but the query already keeps rows inside the month.
    Date firstDayOfNextWeek = ZenDate.getDayWithOffset(firstDayOfWeek, 7);
    boolean isPlanned = "planned".equals(transaction.state);
    boolean isProcessed = "processed".equals(transaction.state);
    // Required outcome includes processed and ordinary rows but leaves out planned ones.
    if (transaction.isRequired() && !isPlanned) {
      outcomeData.outcomeRequired = outcomeData.outcomeRequired.add(outcome);
    }
    if (!transaction.isRequired()) {
      if (isPlanned) {
        outcomeData.outcomeUnrequiredPlanned = outcomeData.outcomeUnrequiredPlanned.add(outcome);
      } else if (isProcessed) {
        outcomeData.outcomeUnrequiredProcessed = outcomeData.outcomeUnrequiredProcessed.add(outcome);
      } else {
        outcomeData.outcomeUnrequired = outcomeData.outcomeUnrequired.add(outcome);
      }
      //Current week
      if (transaction.date.compareTo(firstDayOfWeek) >= 0 && transaction.date.compareTo(firstDayOfNextWeek) < 0) {
        if (isPlanned) {
          outcomeData.outcomeUnrequiredWeekPlanned = outcomeData.outcomeUnrequiredWeekPlanned.add(outcome);
        } else if (isProcessed) {
          outcomeData.outcomeUnrequiredWeekProcessed = outcomeData.outcomeUnrequiredWeekProcessed.add(outcome);
        } else {
          outcomeData.outcomeUnrequiredWeek = outcomeData.outcomeUnrequiredWeek.add(outcome);
        }
        //Today
        if (transaction.date.compareTo(today) == 0) {
          if (isPlanned) {
            outcomeData.outcomeUnrequiredDayPlanned = outcomeData.outcomeUnrequiredDayPlanned.add(outcome);
          } else if (isProcessed) {
            outcomeData.outcomeUnrequiredDayProcessed = outcomeData.outcomeUnrequiredDayProcessed.add(outcome);
          } else {
            outcomeData.outcomeUnrequiredDay = outcomeData.outcomeUnrequiredDay.add(outcome);
          }
        }
      }
    }
  }

  /**
   * Filled by calculateRests; all fields stay zero when the flexible remainder is not positive.
   */
  static class RestsData {
    BigDecimal rest = BigDecimal.ZERO;
    BigDecimal restDay = BigDecimal.ZERO;
    BigDecimal restWeek = BigDecimal.ZERO;
    BigDecimal restRequired = BigDecimal.ZERO;
  }

  /**
   * Filled by calculateLimits, where every limit field is zeroed together when the weekly limit is
   * negative.
   */
  static class LimitsData {
    BigDecimal limitToday = BigDecimal.ZERO;
    BigDecimal limitWeek = BigDecimal.ZERO;
    BigDecimal limitMonth = BigDecimal.ZERO;
    BigDecimal limitMonthDefault = BigDecimal.ZERO;
    BigDecimal limitTillWeekend = BigDecimal.ZERO;

    BigDecimal savingsFromStartDate = BigDecimal.ZERO;

    /**
     * Always holds the unadjusted day limit, even when the other limits are zeroed;
     * calculateSavingsFromStartDate uses it.
     */
    BigDecimal dayLimit = BigDecimal.ZERO;
  }

  public static class IncomeData {
    /**
     * Set only at the end of fetchData, after all rows and the budget lookup have been applied.
     */
    BigDecimal income = BigDecimal.ZERO;
    /**
     * Both values come from the month's Report budget, if one exists.
     */
    public BigDecimal incomeDelta = BigDecimal.ZERO;
    public boolean incomeLock;

    public BigDecimal incomeCurrent = BigDecimal.ZERO;
    public BigDecimal incomePlanned = BigDecimal.ZERO;
    public BigDecimal incomeProcessed = BigDecimal.ZERO;

    BigDecimal incomeDay = BigDecimal.ZERO;
    BigDecimal incomeYesterday = BigDecimal.ZERO;
    /**
     * The reference day used by updateIncomeData for its today and yesterday checks.
     */
    private final Date mDate;

    IncomeData(Date date) {
      mDate = date;
    }

    public Date getDate() {
      return mDate;
    }
  }

  public static class SavingsData {
    BigDecimal savings = BigDecimal.ZERO;
    BigDecimal savingsDay = BigDecimal.ZERO;
    BigDecimal savingsWeek = BigDecimal.ZERO;
    private final Date mDate;

    SavingsData(Date date) {
      mDate = date;
    }
  }

  static class OutcomeData {
    /**
     * Each total holds outcome amounts in the requested currency for the month covered by
     * fetchData.
     */
    BigDecimal outcomeRequired = BigDecimal.ZERO;

    BigDecimal outcomeUnrequired = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredDay = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredWeek = BigDecimal.ZERO;

    BigDecimal outcomeUnrequiredPlanned = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredDayPlanned = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredWeekPlanned = BigDecimal.ZERO;

    BigDecimal outcomeUnrequiredFromMonday = BigDecimal.ZERO;

    //Нужно для расчета остатка в течение недели
    BigDecimal outcomeUnrequiredProcessed = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredWeekProcessed = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredDayProcessed = BigDecimal.ZERO;
    /**
     * The reference day from which updateOutcomeData derives today and the current week.
     */
    private final Date mDate;

    OutcomeData(Date date) {
      mDate = date;
    }

    Date getDate() {
      return mDate;
    }
  }

  /**
   * Holds the requested start date and flag, plus non-required outcome on or after the effective
   * start, split by state. daysFromStartDate is set by the BudgetData constructor.
   */
  public static class FromStartDateData {
    long daysFromStartDate;
    Date startDate;
    boolean startDateNotSkipped;

    BigDecimal outcomeUnrequiredFromStartDatePlanned = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredFromStartDateProcessed = BigDecimal.ZERO;
    BigDecimal outcomeUnrequiredFromStartDate = BigDecimal.ZERO;

    FromStartDateData(Date startDate, boolean startDateNotSkipped) {
      this.startDate = startDate;
      this.startDateNotSkipped = startDateNotSkipped;
    }
  }

  /**
   * Wraps the totals that fetchData fills for one reference date and derives limits, rests and
   * savings from them. The calculate methods only read those totals, so they must run after
   * fetchData returns.
   */
  public static class BudgetData {
    private Date mDate;

    private final IncomeData incomeData;
    private final OutcomeData outcomeData;
    private final SavingsData savingsData;
    private final FromStartDateData fromStartDateData;

    BudgetData(@NonNull Date date, @NonNull FromStartDateData fromStartDateData) {
      this.mDate = date;
      incomeData = new IncomeData(date);
      outcomeData = new OutcomeData(date);
      savingsData = new SavingsData(date);
      this.fromStartDateData = fromStartDateData;
      // This runs in the constructor, before any rows are read. It depends only on mDate and the
      // start date, not on the totals.
      this.fromStartDateData.daysFromStartDate = calculateDaysFromStartDate();
    }

    public Date getDate() {
      return mDate;
    }

    /**
     * Returns null if any step throws. budgetMonthDefault scales the monthly flexible budget by
     * the days left, counting today. For example, with 10 of 30 days left it is budgetMonth × 10 /
     * 30. The two-argument divide uses mode 1, which rounds down and keeps the dividend's scale.
     */
    LimitsData calculateLimits(int flexible) {
      LimitsData budget;
      try {
        budget = new LimitsData();
        Calendar lastMonthDay = Calendar.getInstance();
        lastMonthDay.setTime(ZenDate.getLastDayOfMonth(mDate));
        int daysInMonth = lastMonthDay.get(Calendar.DAY_OF_MONTH);
        //Бюджет на месяц
        BigDecimal budgetMonth = incomeData.income.multiply(new BigDecimal((float) (flexible / 100.0)));
        //Бюджет на месяц с учетом уже случившихся
        BigDecimal budgetMonthDefault =
            budgetMonth.multiply(
                new BigDecimal(ZenDate.getIntervalInDays(mDate, ZenDate.getLastDayOfMonth(mDate)) + 1))
                .divide(new BigDecimal(daysInMonth), 1);
        // The monthly limit counts ordinary non-required spending only; planned and processed
        // non-required amounts are not subtracted.
        BigDecimal limitMonth = budgetMonth.subtract(outcomeData.outcomeUnrequired);
        BigDecimal limitToday = calculateDayLimit(flexible);
        BigDecimal limitTillWeekend = limitToday.multiply(
            new BigDecimal(ZenDate.getIntervalInDays(mDate, getLastDayOfWeekInMonth(mDate).getTime())
                + 1));
        // The weekly limit is the day limit times the days of the week inside this month, plus
        // planned non-required outcome for this week.
        BigDecimal limitWeek =
            limitToday.multiply(
                new BigDecimal(ZenDate.getIntervalInDays(getFirstDayOfWeekInMonth(mDate).getTime(), getLastDayOfWeekInMonth(mDate).getTime())
                    + 1)).add(outcomeData.outcomeUnrequiredWeekPlanned);
        budget.dayLimit = limitToday;
        if (limitWeek.compareTo(BigDecimal.ZERO) < 0) {
          budget.limitMonth = BigDecimal.ZERO;
          budget.limitWeek = BigDecimal.ZERO;
          budget.limitToday = BigDecimal.ZERO;
          budget.limitTillWeekend = BigDecimal.ZERO;
          budget.limitMonthDefault = BigDecimal.ZERO;
        } else {
          budget.limitMonth = limitMonth;
          budget.limitWeek = limitWeek;
          // Today's limit adds back planned non-required outcome for today, so planned spending
          // does not lower it twice.
          budget.limitToday = limitToday.add(outcomeData.outcomeUnrequiredDayPlanned);
          budget.limitTillWeekend = limitTillWeekend;
          budget.limitMonthDefault = budgetMonthDefault;
        }
      } catch (Exception e) {
        return null;
      }
      return budget;
    }

    /**
     * Example: income 1000, fixed 50, flexible 30 gives budgetReq 500 and budgetNotReq 300. With
     * 100 of non-required spending, rest is 200. Required spending of 600 makes restRequired −100,
     * so that overspend lowers rest to 100.
     */
    RestsData calculateRests(int flexible, int fixed) {
      RestsData rests = new RestsData();
      //Бюджет на обязательные
      BigDecimal budgetReq = incomeData.income.multiply(new BigDecimal((fixed / 100f)));
      //Бюджет на необязательные
      BigDecimal budgetNotReq = incomeData.income.multiply(new BigDecimal(flexible / 100f));
      //Остаток на месяц
      rests.rest = budgetNotReq.subtract(outcomeData.outcomeUnrequired);
      //Остаток по обязательным
      rests.restRequired = budgetReq.subtract(outcomeData.outcomeRequired);
      // Overspending on required items reduces the flexible rest only while the flexible rest is
      // still positive.
      if (rests.rest.signum() == 1 && rests.restRequired.signum() == -1)
        rests.rest = rests.rest.add(rests.restRequired);
      // Starts from the same monthly remainder as rest and adds outcomeUnrequiredFromMonday back
      // before any overspend on required items is taken off.
      BigDecimal budgetNotReqWithMonday = budgetNotReq
          .subtract(outcomeData.outcomeUnrequired)
          .add(outcomeData.outcomeUnrequiredFromMonday);
      if (budgetNotReqWithMonday.signum() == 1 && rests.restRequired.signum() == -1)
        budgetNotReqWithMonday = budgetNotReqWithMonday.add(rests.restRequired);
      //Остаток до следующего понедельника
      if (budgetNotReqWithMonday.signum() == 1) {
        // The span runs from the later of the week's first day and the month's first day up to the
        // first day of the next month, held in nextMonday.
        Date from = ZenDate.getFirstDayOfMonth(mDate);
        Date nextMonday = ZenDate.getFirstDayOfMonthWithOffset(mDate, 1);
        from = new Date(Math.max(ZenDate.getFirstDayOfWeek(mDate).getTime(), from.getTime()));
        long intervalInDays = ZenDate.getIntervalInDays(from, nextMonday);
        if (intervalInDays > 0) {
          // Spreads what is left, after planned and processed non-required outcome, evenly over
          // the days of the span. The two-argument divide uses mode 4, which rounds half up and
          // keeps the dividend's scale.
          BigDecimal limitForWeekWithToday = budgetNotReqWithMonday
              .subtract(outcomeData.outcomeUnrequiredPlanned)
              .subtract(outcomeData.outcomeUnrequiredProcessed) // Нужно для правильного расчета остатка в течение недели
              .divide(new BigDecimal(intervalInDays), 4);
          // Today's planned and processed amounts are added back, so only ordinary spending today
          // lowers restDay; the result is then floored at zero.
          rests.restDay = limitForWeekWithToday.add(outcomeData.outcomeUnrequiredDayPlanned)
              .add(outcomeData.outcomeUnrequiredDayProcessed) // Нужно для правильного расчета остатка в течение недели
              .subtract(outcomeData.outcomeUnrequiredDay);
          rests.restDay = BigDecimal.ZERO.max(rests.restDay);
          // The zero floor applies before this week's ordinary spending is subtracted, so restWeek
          // can end negative.
          rests.restWeek = BigDecimal.ZERO.max(
              limitForWeekWithToday.multiply(new BigDecimal(7))
                  .add(outcomeData.outcomeUnrequiredWeekPlanned)
                  .add(outcomeData.outcomeUnrequiredWeekProcessed) // Нужно для правильного расчета остатка в течение недели
          ).subtract(outcomeData.outcomeUnrequiredWeek);
        }
      }
      return rests;
    }

    /**
     * Example: flexible budget 3000, month non-required 1000, this week 200 gives 800 spent before
     * this week. Taking off 100 planned leaves 2100. Over 14 days from the clamped week start to
     * month end, that is 150 per day, rounded down to the dividend's scale.
     */
    BigDecimal calculateDayLimit(int flexible) {
      BigDecimal limitToday;
      if (incomeData != null) {
        Calendar lastMonthDay = Calendar.getInstance();
        lastMonthDay.setTime(ZenDate.getLastDayOfMonth(mDate));
        //Бюджет на месяц
        BigDecimal budget = incomeData.income.multiply(new BigDecimal((float) (flexible / 100.0)));
        BigDecimal prevMonthOutcomeUnrequired = outcomeData.outcomeUnrequired.subtract(outcomeData.outcomeUnrequiredWeek);
        limitToday = budget.subtract(prevMonthOutcomeUnrequired).subtract(outcomeData.outcomeUnrequiredPlanned)
            .divide(new BigDecimal(ZenDate.getIntervalInDays(getFirstDayOfWeekInMonth(mDate).getTime(), ZenDate.getLastDayOfMonth(mDate)) + 1), 1);
        return limitToday;
      } else {
        return null;
      }
    }

    /**
     * Example: dayLimit 150 over 3 days, plus 0 planned and 50 processed, minus 300 ordinary
     * spending, gives 200. A negative restDay is added only when result is positive and the start
     * is not the reference day with startDateNotSkipped. The final result is floored at zero.
     */
    BigDecimal calculateSavingsFromStartDate(BigDecimal dayLimit, BigDecimal restDay) {
      BigDecimal result;
      Date intervalStart = ZenDate.getFirstDayOfMonth(mDate);
      intervalStart = new Date(Math.max(ZenDate.getFirstDayOfWeek(mDate).getTime(), intervalStart.getTime()));
      Date startDate = intervalStart;
      if (fromStartDateData.startDate != null) {
        startDate = new Date(Math.max(fromStartDateData.startDate.getTime(), intervalStart.getTime()));
      }
      result = dayLimit
          .multiply(new BigDecimal(fromStartDateData.daysFromStartDate))
          .add(fromStartDateData.outcomeUnrequiredFromStartDatePlanned)
          .add(fromStartDateData.outcomeUnrequiredFromStartDateProcessed)
          .subtract(fromStartDateData.outcomeUnrequiredFromStartDate);
      if ((BigDecimal.ZERO.compareTo(result) < 0 && BigDecimal.ZERO.compareTo(restDay) > 0)
          && (ZenDate.getIntervalInDays(startDate, mDate) != 0L || !fromStartDateData.startDateNotSkipped)) {
        result = result.add(restDay);
      }
      result = result.max(BigDecimal.ZERO);

      return result;
    }

    /**
     * Derives both inputs from the same settings: dayLimit from calculateLimits and restDay from
     * calculateRests.
     */
    BigDecimal getSavingsFromStartDay(BudgetSettings budgetSettings) {
      LimitsData limitsData = calculateLimits(budgetSettings.flexible);
      RestsData restsData = calculateRests(budgetSettings.flexible, budgetSettings.fixed);
      return calculateSavingsFromStartDate(limitsData.dayLimit, restsData.restDay);
    }

    /**
     * The start is the later of the requested start date and the week's first day clamped to the
     * month. If that start is the reference day and not skipped, the days run to the next week's
     * start, capped at the next month. Otherwise they run from the start to the reference day, so
     * a week clamped to the 10th and a reference day of the 13th give 3.
     */
    long calculateDaysFromStartDate() {
      Date firstDateOfMonth = ZenDate.getFirstDayOfMonth(mDate);
      Date firstDateOfNextMonth = ZenDate.getFirstDayOfMonthWithOffset(mDate, 1);
      Date firstDateOfWeek = new Date(Math.max(ZenDate.getFirstDayOfWeek(mDate).getTime(), firstDateOfMonth.getTime()));
      Date firstDateOfNextWeek = ZenDate.getFirstDayOfWeekWithOffset(mDate, 1);
      firstDateOfNextWeek = new Date(Math.min(firstDateOfNextWeek.getTime(), firstDateOfNextMonth.getTime()));
      Date startDate = firstDateOfWeek;
      if (fromStartDateData.startDate != null) {
        startDate = new Date(Math.max(fromStartDateData.startDate.getTime(), firstDateOfWeek.getTime()));
      }

      if (ZenDate.compareDate(startDate, mDate) == 0 && fromStartDateData.startDateNotSkipped) {
        return ZenDate.getIntervalInDays(startDate, firstDateOfNextWeek);
      } else {
        return ZenDate.getIntervalInDays(startDate, mDate);
      }
    }

    public IncomeData getIncomeData() {
      return incomeData;
    }

    OutcomeData getOutcomeData() {
      return outcomeData;
    }

    public SavingsData getSavingsData() {
      return savingsData;
    }

    public FromStartDateData getFromStartDateData() {
      return fromStartDateData;
    }
  }

  /**
   * Integer percentages read from the challenge row; fixed and flexible feed calculateRests and
   * calculateLimits.
   */
  static class BudgetSettings {
    int fixed, flexible, savings;

    /**
     * getInt throws JSONException for a missing or non-numeric key, which getBudgetSettings turns
     * into a null result.
     */
    void getFromJson(String json) throws JSONException {
      JSONObject settings = new JSONObject(json);
      fixed = settings.getInt(SETTINGS_FIXED);
      flexible = settings.getInt(SETTINGS_FLEXIBLE);
      savings = settings.getInt(SETTINGS_SAVINGS);
    }
  }
}
