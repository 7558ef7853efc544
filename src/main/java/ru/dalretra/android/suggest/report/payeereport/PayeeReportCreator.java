/*
 * Creator for a two-level report: operations are grouped first by period, then by payee.
 * Operations are admitted only as exact Transactions with no state that pass the filter's payee
 * lists, and processing passes the filter down to each subreport and adds planned sums from
 * reminders.
 */
package ru.dalretra.android.suggest.report.payeereport;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.suggest.CustomPeriod;
import ru.dalretra.android.suggest.Period;
import ru.dalretra.android.suggest.Report;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

public class PayeeReportCreator implements Report.Creator<ru.dalretra.android.suggest.report.Report> {
    @Nullable
    @Override
    public Object groupForOperation(ru.dalretra.android.suggest.report.Report report, MoneyOperation operation, int depth) {
        // Depth 0 yields a period and depth 1 a payee, so the tree never grows past two levels.
        if (depth>1)
            return null;
        if (depth==0){
            // Custom periods are bounded by the filter's own from and to dates.
            return report.filter.groupPeriodClass==CustomPeriod.class?Period.getCustomPeriod(report.filter.fromDate,report.filter.toDate,operation.date):Period.getPeriod(report.filter.groupPeriodClass,operation.date);
        }
        PayeeGroup tag;
        if (operation.payee==null){
	        // An operation without a payee whose income and outcome accounts match counts as
	        // empty-payee; with different accounts it is grouped as a transfer.
	        if (operation.incomeAccount.equals(operation.outcomeAccount))
                tag=new PayeeGroup("00000000-0000-0000-0000-000000000000");
            else
                tag=new PayeeGroup("00000000-0000-0000-0000-000000000001");
        }
        else{
            tag=new PayeeGroup(operation.payee);
        }
        return tag;
    }

    @Override
    public boolean shouldIncludeOperationInSubreport(ru.dalretra.android.suggest.report.Report report, MoneyOperation operation, ru.dalretra.android.suggest.report.Report subreport) {
        TransactionFilter filter=report.filter;
        // Replaces the localized empty-payee name with null so that it matches operations with no
        // payee; both sets are rebuilt on each call.
        Set<String> filterPayees = new HashSet<>(filter.payees);
        String nullPayeeString=ZenUtils.getString(R.string.payee_empty);
        if (filterPayees.contains(nullPayeeString)){
            filterPayees.remove(nullPayeeString);
            filterPayees.add(null);
        }
        Set<String> excludedPayees=new HashSet<>(filter.excludedPayees);
        if (excludedPayees.contains(nullPayeeString)){
            excludedPayees.remove(nullPayeeString);
            excludedPayees.add(null);
        }
        // A non-empty include list takes precedence and the excluded list is then ignored; when
        // both lists are empty every such transaction passes.
        boolean include=
                operation.getClass() == Transaction.class && operation.state==null&&
                        (filterPayees.size()>0?filterPayees.contains(operation.payee):
                                excludedPayees.size()>0?!excludedPayees.contains(operation.payee):true);

        return include;
    }

    @Override
    public void processOperation(ru.dalretra.android.suggest.report.Report report, MoneyOperation operation, BigDecimal sum, boolean last, ru.dalretra.android.suggest.report.Report subreport) {
        // Subreports without a filter inherit the parent's, so their own creators can read it.
        if (subreport.filter==null)
            subreport.filter=report.filter;
	    // A sum counts as planned only when the operation is a ReminderMarker with a reminder and
	    // last is false.
	    if (!last&&operation.getClass() == ReminderMarker.class&&((ReminderMarker)operation).reminder!=null){
            subreport.planned=subreport.planned==null?sum:subreport.planned.add(sum);
        }
    }
}
