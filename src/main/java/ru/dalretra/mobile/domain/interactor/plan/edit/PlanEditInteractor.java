/*
 * Plan editing operations. Four getters return Amount<Instrument2.Data> values under field names,
 * and two more report the plan title and whether the plan recurs. Three suspending updates change
 * the amount, the enabled flag or the note for a MonthPeriod.
 */
package ru.dalretra.mobile.domain.interactor.plan.edit;

import kotlin.coroutines.Continuation;

import amount.Amount;
import app.budget.Instrument2;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;
import ru.dalretra.mobile.platform.Decimal;

public interface PlanEditInteractor {
    Amount<Instrument2.Data> getCommentField();

    Amount<Instrument2.Data> getEndDateField();

    Amount<Instrument2.Data> getStartDateField();

    Amount<Instrument2.Data> getTitleField();

    String getPlanTitle();

    boolean isRecurring();

    Object updatePlanAmount(BudgetRow.RowId rowId, MonthPeriod monthPeriod, Decimal amount, Continuation continuation);

    Object updatePlanEnabled(BudgetRow.RowId rowId, MonthPeriod monthPeriod, boolean enabled, Continuation continuation);

    /**
     * Unlike the other two updates, this one takes no row id and resumes with a BudgetRow.RowId
     * instead. The boxed Boolean parameter can be null.
     */
    Object updatePlanNote(String note, MonthPeriod monthPeriod, Boolean value, Continuation<? super BudgetRow.RowId> continuation);
}
