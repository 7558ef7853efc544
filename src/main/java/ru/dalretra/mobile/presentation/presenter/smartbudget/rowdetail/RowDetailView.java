/*
 * Declares the display callbacks for a row detail screen: flat or grouped lists of actual and
 * planned operations with a total, subcategories, row or operation details, clearing details, and
 * text messages or errors.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail;

import java.util.List;

import amount.Amount;
import tableview.UpdateBatch;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailsVO;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowSubcategoriesVO;

public interface RowDetailView {
    /**
     * The operations list is a raw List, so the compiler does not check its element type; the
     * boolean carries the cross-budget flag.
     */
    void showOperations(List operations, Amount totalWIP, boolean showCrossBudget);

    void showPlannedOperations(List operations, Amount totalWIP, boolean showCrossBudget);

    /**
     * Grouped variants take an UpdateBatch next to the list and, unlike the flat variants, no
     * cross-budget flag.
     */
    void showGroupedOperations(List list, UpdateBatch updates, Amount totalWIP);

    void showGroupedPlannedOperations(List list, UpdateBatch updates, Amount totalWIP);

    void showSubcategories(RowSubcategoriesVO rowSubcategories, boolean showAverage);

    void showDetails(SmartBudgetVO.BudgetedRow details, boolean isOutcome);

    void showOperationDetails(RowDetailsVO details, boolean isOutcome);

    void clearDetails();

    void showMessage(String message);

    void showError(String message);
}
