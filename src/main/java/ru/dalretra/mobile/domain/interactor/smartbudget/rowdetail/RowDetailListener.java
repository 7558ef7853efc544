/*
 * Row detail events: refresh, the first load and later updates of rows each paired with an
 * UpdateBatch and a summary Amount, a period change, and row selection.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail;

import java.util.List;

import tableview.UpdateBatch;
import amount.Amount;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;

public interface RowDetailListener {
    void onRefresh();
    void onRowsLoaded(List rows, UpdateBatch updateBatch, Amount summary);
    void onRowsUpdated(List rows, UpdateBatch updateBatch, Amount summary);
    void onPeriodChanged(RowDetailsVO rowDetailsVO);
    void onRowSelected(SmartBudgetVO.BudgetedRow budgetedRow);
}
