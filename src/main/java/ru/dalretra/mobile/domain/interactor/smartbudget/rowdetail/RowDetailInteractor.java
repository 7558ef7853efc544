/*
 * Interactor for budget row details that loads expenses, income, budget rows and summaries per
 * MonthPeriod through coroutine Continuations, plus per-row updates and dispose.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;

public interface RowDetailInteractor {
    void dispose();
    /**
     * Completes with an untyped list, unlike loadIncome and loadBudgetRows, which both complete
     * with a RowDetailsVO for the given MonthPeriod.
     */
    Object loadExpenses(MonthPeriod period, Continuation<? super java.util.List<?>> continuation);
    Object loadIncome(MonthPeriod period, Continuation<? super RowDetailsVO> continuation);
    /**
     * Takes a RowDetailsVO, such as one that loadIncome or loadBudgetRows completed with, and
     * completes with the RowOperationsVO for one period.
     */
    Object loadRowDetail(MonthPeriod period, RowDetailsVO rowDetailsVO, Continuation<? super RowOperationsVO> continuation);
    Object loadBudgetRows(MonthPeriod period, Continuation<? super RowDetailsVO> continuation);
    Object loadRowForPeriod(SmartBudgetVO.BudgetedRow row, MonthPeriod period, Continuation<? super RowOperationsVO> continuation);
    Object loadSummary(Continuation<? super SmartBudgetVO.BudgetedRow> continuation);
    Object loadRows(Continuation continuation);
    /**
     * The row is identified only by its BudgetRow.RowId, and the call completes with a
     * RowSubcategoriesVO.
     */
    Object updateRow(BudgetRow.RowId rowId, Continuation<? super RowSubcategoriesVO> continuation);
}
