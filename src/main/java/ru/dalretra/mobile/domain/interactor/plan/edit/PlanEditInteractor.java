package ru.dalretra.mobile.domain.interactor.plan.edit;

import kotlin.coroutines.Continuation;

import amount.Amount;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;
import ru.dalretra.mobile.platform.Decimal;

/**
 * Update methods suspend; the field getters and isRecurring are synchronous.
 */
public interface PlanEditInteractor {
    Amount getCommentField();

    Amount getEndDateField();

    Amount getStartDateField();

    Amount getTitleField();

    String getPlanTitle();

    boolean isRecurring();

    Object updatePlanAmount(BudgetRow.RowId rowId, MonthPeriod monthPeriod, Decimal amount, Continuation continuation);

    Object updatePlanEnabled(BudgetRow.RowId rowId, MonthPeriod monthPeriod, boolean enabled, Continuation continuation);

    /**
     * The Boolean parameter is boxed, so null can be passed.
     */
    Object updatePlanNote(String note, MonthPeriod monthPeriod, Boolean value, Continuation continuation);
}
