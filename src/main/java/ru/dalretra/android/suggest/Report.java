package ru.dalretra.android.suggest;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

/**
 * A tree of sums: each report holds the subreports of the groups its creator puts operations in
 * (period, then tag or payee...), with the actual total, the planned sum and the budget.
 */
public class Report {

    /** Decides the group of an operation at each depth and what it adds to a subreport. */
    public interface Creator<T extends Report> {
        Object groupForOperation(T report, MoneyOperation operation, int step);

        boolean shouldIncludeOperationInSubreport(T report, MoneyOperation operation, T subreport);

        void processOperation(T report, MoneyOperation operation, BigDecimal sum, boolean countInOutcome, T subreport);
    }

    protected LinkedHashMap<Object, Report> mData = new LinkedHashMap<>();
    protected Object mGroup;
    protected Long mCurrency;
    protected Creator mCreator;

    public BigDecimal total;
    public BigDecimal planned;
    public BigDecimal budget;
    public BigDecimal budgetDelta;
    public boolean budgetLock;

    public Report() {
    }

    public Report(Long currency, Creator creator) {
        mCurrency = currency;
        mCreator = creator;
    }

    public Object getGroup() {
        return mGroup;
    }

    public BigDecimal getBudget() {
        return budget;
    }

    public int size() {
        return mData.size();
    }

    public Collection<Object> getGroups() {
        return new ArrayList<>(mData.keySet());
    }

    @SuppressWarnings("unchecked")
    public <T extends Report> T get(Object group) {
        return (T) mData.get(group);
    }

    public void put(Object group, Report report) {
        report.mGroup = group;
        mData.put(group, report);
    }

    private Report subreport(Object group) {
        Report report = mData.get(group);
        if (report == null) {
            try {
                report = getClass().newInstance();
            } catch (Exception e) {
                report = new Report();
            }
            report.mCurrency = mCurrency;
            report.mCreator = mCreator;
            put(group, report);
        }
        return report;
    }

    /**
     * Puts the operation into the subreport of its group at this depth and goes on into that
     * subreport; the creator says whether the sum counts in the subreport's total.
     */
    @SuppressWarnings("unchecked")
    private void addOperation(MoneyOperation operation, BigDecimal sum, int step) {
        Object group = mCreator.groupForOperation(this, operation, step);
        if (group == null)
            return;
        Report subreport = subreport(group);
        boolean include = mCreator.shouldIncludeOperationInSubreport(this, operation, subreport);
        if (include) {
            subreport.total = subreport.total == null ? sum : subreport.total.add(sum);
        }
        mCreator.processOperation(this, operation, sum, include, subreport);
        subreport.addOperation(operation, sum, step + 1);
    }

    private static String filterSql(TransactionFilter filter, List<String> args) {
        StringBuilder sql = new StringBuilder();
        if (filter != null && filter.accountIds != null && filter.accountIds.size() > 0) {
            StringBuilder marks = new StringBuilder();
            for (Object id : filter.accountIds) {
                marks.append(marks.length() > 0 ? ", ?" : "?");
                args.add(String.valueOf(id));
            }
            sql.append(" AND (incomeAccount IN (").append(marks).append(") OR outcomeAccount IN (").append(marks).append("))");
            args.addAll(new ArrayList<>(args.subList(args.size() - filter.accountIds.size(), args.size())));
        }
        String tagSql = TransactionFilter.buildTagSql(filter);
        if (tagSql.length() > 0)
            sql.append(" AND ").append(tagSql);
        String excludeSql = TransactionFilter.buildAccountSql(filter);
        if (excludeSql.length() > 0)
            sql.append(" AND ").append(excludeSql);
        return sql.toString();
    }

    /**
     * Reads the operations that match the predicate and the filter (the actual transactions and
     * the planned reminder markers) and sums them in the report currency on the filter's side.
     */
    public void fetchData(String predicate, TransactionFilter filter) {
        List<String> args = new ArrayList<>();
        String where = (predicate != null && predicate.length() > 0 ? "(" + predicate + ")" : "1") + filterSql(filter, args);
        List<String> allArgs = new ArrayList<>(args);
        allArgs.addAll(args);
        String sql = "SELECT income, incomeAccount, outcome, outcomeAccount, date, tag, payee, merchant, state, NULL, 0 FROM `transaction`"
                + " WHERE state IS NULL AND " + where
                + " UNION ALL SELECT income, incomeAccount, outcome, outcomeAccount, date, tag, payee, merchant, NULL, reminder, 1 FROM `reminderMarker`"
                + " WHERE state = 'planned' AND " + where;
        BigDecimal[] sums = new BigDecimal[3];
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getDatabase().rawQuery(sql, allArgs.toArray(new String[0]));
            while (cursor.moveToNext()) {
                MoneyOperation operation;
                if (cursor.getInt(10) == 1) {
                    ReminderMarker marker = new ReminderMarker();
                    marker.reminder = ObjectTable.readCursor(String.class, cursor, 9);
                    operation = marker;
                } else {
                    operation = new Transaction();
                }
                operation.income = ObjectTable.readCursor(BigDecimal.class, cursor, 0);
                operation.incomeAccount = ObjectTable.readCursor(String.class, cursor, 1);
                operation.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 2);
                operation.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 3);
                operation.date = ObjectTable.readCursor(Date.class, cursor, 4);
                operation.setTagsFromString(ObjectTable.readCursor(String.class, cursor, 5));
                operation.payee = ObjectTable.readCursor(String.class, cursor, 6);
                operation.merchant = ObjectTable.readCursor(String.class, cursor, 7);
                operation.state = ObjectTable.readCursor(String.class, cursor, 8);
                sums[0] = null;
                sums[1] = null;
                operation.getAmounts(mCurrency, filter, sums);
                BigDecimal sum = filter != null && filter.direction == MoneyObject.Direction.income ? sums[0] : sums[1];
                if (sum != null)
                    addOperation(operation, sum, 0);
            }
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads the budget rows that match the predicate into the period reports: the month totals
     * when total is set, else the rows of single tags into the subreports of their tags. A budget
     * that is not locked is added to the planned sum.
     */
    public void fetchBudget(String predicate, TransactionFilter filter, boolean total) {
        boolean income = filter != null && filter.direction == MoneyObject.Direction.income;
        String selection = (total ? "total" : "NOT total") + (predicate != null && predicate.length() > 0 ? " AND (" + predicate + ")" : "");
        for (Object item : ObjectTable.search(Budget.class, selection, null)) {
            Budget row = (Budget) item;
            if (row.date == null)
                continue;
            Report report = subreport(Period.getPeriod(filter != null ? filter.groupPeriodClass : null, row.date));
            if (!total && mCreator != null) {
                Transaction operation = new Transaction();
                operation.date = row.date;
                operation.incomeAccount = "";
                operation.outcomeAccount = "";
                operation.setTagsFromString(row.tag);
                for (int step = 1; report != null; step++) {
                    @SuppressWarnings("unchecked")
                    Object group = mCreator.groupForOperation(report, operation, step);
                    if (group == null)
                        break;
                    report = report.subreport(group);
                }
            }
            if (report == null)
                continue;
            BigDecimal delta = income ? row.income : row.outcome;
            Boolean lock = income ? row.incomeLock : row.outcomeLock;
            report.budgetDelta = delta == null ? BigDecimal.ZERO : delta;
            report.budgetLock = lock != null && lock;
            report.budget = report.budgetLock || report.planned == null ? report.budgetDelta : report.budgetDelta.add(report.planned);
        }
    }
}
