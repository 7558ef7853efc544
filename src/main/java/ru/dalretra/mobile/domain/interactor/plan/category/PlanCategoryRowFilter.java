/*
 * Row queries keyed by PlanRow.Id. Activity, visibility and children also take a MonthPeriod,
 * while editability does not. loadRowFilter and saveRowVisibility are suspending calls, and the
 * other methods answer synchronously.
 */
package ru.dalretra.mobile.domain.interactor.plan.category;

import java.util.List;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.plan.PlanRow;

public interface PlanCategoryRowFilter {
    List getRowChildren(PlanRow.Id id, MonthPeriod monthPeriod);

    Object loadRowFilter(Continuation continuation);

    boolean isRowActive(PlanRow.Id id, MonthPeriod monthPeriod);

    boolean isRowEditable(PlanRow.Id id);

    boolean isRowVisible(PlanRow.Id id, MonthPeriod monthPeriod);

    Object saveRowVisibility(PlanRow.Id id, MonthPeriod monthPeriod, Continuation continuation);
}
