/*
 * Declares six callbacks that receive row-edit data, a budgeted row on success or update, an empty
 * signal that carries no data, and an initial Amount for loaded or planned operations.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail;

import amount.Amount;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowEditVO;

public interface RowDetailDataView {
    void onDataLoaded(RowEditVO data);

    void onSuccess(SmartBudgetVO.BudgetedRow budget);

    void onBudgetUpdated(SmartBudgetVO.BudgetedRow budget);

    void onEmpty();

    void showLoadedOperations(Amount initialSum);

    void showLoadedPlannedOperations(Amount initialSum);
}
