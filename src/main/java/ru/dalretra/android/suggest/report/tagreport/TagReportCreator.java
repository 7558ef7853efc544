/*
 * Tells the generic report builder how to split operations into nested groups for a tag report: by
 * period at step 0, by top-level tag at step 1, and by the operation's own tag at step 2. It also
 * decides which operations may enter a subreport. For each processed operation it lets the
 * subreport inherit the parent's filter, and it adds reminder-marker sums to the planned total
 * when the group's budget flag for the report direction is on.
 */
package ru.dalretra.android.suggest.report.tagreport;

import java.math.BigDecimal;

import ru.dalretra.android.suggest.CustomPeriod;
import ru.dalretra.android.suggest.Period;
import ru.dalretra.android.suggest.Report;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

public class TagReportCreator implements Report.Creator<ru.dalretra.android.suggest.report.Report> {
    @Override
    public Object groupForOperation(ru.dalretra.android.suggest.report.Report report, MoneyOperation operation, int step) {
        Object group = null;
        if (step < 3) {
            if (step == 0) {
                // Custom periods need the report's own from/to bounds, while fixed period classes
                // place the date on their own.
                group = report.filter.groupPeriodClass == CustomPeriod.class
                        ? Period.getCustomPeriod(report.filter.fromDate, report.filter.toDate, operation.date)
                        : Period.getPeriod(report.filter.groupPeriodClass, operation.date);
            } else {
                // Only the operation's first tag counts, even if it has several.
                Tag tag = operation.getFirstTag();
                if (step == 1) {
                    // Step 1 lifts a child tag to its parent, so an operation tagged with a child
                    // of "Food" lands in the Food group.
                    Tag parent = tag != null ? tag.getParent() : null;
                    if (parent != null) {
                        tag = parent;
                    }
                    if (tag == null) {
                        // An untagged operation with the same account on both sides goes to the
                        // fallback group, and one moving between different accounts goes to the
                        // transfer group.
                        return operation.incomeAccount.equals(operation.outcomeAccount)
                                ? new TagGroup("00000000-0000-0000-0000-000000000000")
                                : new TagGroup("00000000-0000-0000-0000-000000000001");
                    }
                } else if (tag == null || (tag.getParent() == null && !tag.hasChildren())) {
                    return null;
                }
                group = new TagGroup(tag);
            }
        }
        return group;
    }

    @Override
    public boolean shouldIncludeOperationInSubreport(ru.dalretra.android.suggest.report.Report report, MoneyOperation operation,
            ru.dalretra.android.suggest.report.Report subreport) {
        // getClass() equality admits plain Transaction objects only, not subclasses such as
        // reminder markers, and only those with a null state that pass the report's tag filter.
        return operation.getClass() == Transaction.class
                && operation.state == null
                && TransactionFilter.checkTags(operation, report.filter);
    }

    @Override
    public void processOperation(ru.dalretra.android.suggest.report.Report parentReport, MoneyOperation operation, BigDecimal sum,
            boolean countInOutcome, ru.dalretra.android.suggest.report.Report subreport) {
        // On the first operation the subreport adopts the parent's filter and autolimit period,
        // and later calls keep what was set then.
        if (subreport.filter == null) {
            subreport.filter = parentReport.filter;
            subreport.mAutolimitPeriod = parentReport.mAutolimitPeriod;
        }
        if (!countInOutcome) {
            if (subreport.getGroup() instanceof TagGroup) {
                TagGroup group = (TagGroup) subreport.getGroup();
                // Skips the operation when the group is excluded from the budget for the report's
                // direction; with direction income and budgetIncome false, it returns here.
                if (parentReport.filter.direction.equals(MoneyObject.Direction.income) ? !group.budgetIncome : !group.budgetOutcome) {
                    return;
                }
            }
            if (operation.getClass() == ReminderMarker.class) {
                ReminderMarker marker = (ReminderMarker) operation;
                if (marker.reminder != null) {
                    // planned starts as null, so the first reminder sum becomes the value as is
                    // and later sums are added to it.
                    subreport.planned = subreport.planned == null ? sum : subreport.planned.add(sum);
                }
            }
        }
    }
}
