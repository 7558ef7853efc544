/*
 * Data source for budget row details, with synchronous setters for the available and spent amounts
 * and coroutine getters keyed by MonthPeriod, category id or BudgetedRow.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.platform.Decimal;

public interface RowDetailDataSource {
    void dispose();
    void setAvailable(Decimal decimal);
    void setSpent(Decimal decimal);
    Object getPeriodData(MonthPeriod period, Continuation<? super RowEditVO> continuation);
    Object getCategoryData(String categoryId, MonthPeriod period, Continuation<? super SmartBudgetVO.BudgetedRow> continuation);
    /**
     * getRowData and getPeriodData both complete with a RowEditVO, while getCategoryData and
     * getRowHistory complete with a BudgetedRow; getSummary's result type is left unbounded.
     */
    Object getRowData(SmartBudgetVO.BudgetedRow row, MonthPeriod period, Continuation<? super RowEditVO> continuation);
    Object getSummary(Continuation continuation);
    Object getRowHistory(SmartBudgetVO.BudgetedRow row, Continuation<? super SmartBudgetVO.BudgetedRow> continuation);
}
