/*
 * Declares eight input events for a row detail screen: loading details or a period, period and tab
 * changes, retry, name and search text, and destroy.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.period.MonthPeriod;

public interface RowDetailPresenter {
    void loadDetailsForPeriod(SmartBudgetVO.BudgetedRow data, MonthPeriod monthPeriod);

    void loadPeriod(MonthPeriod selectedPeriod);

    void onPeriodChanged(MonthPeriod period);

    /**
     * The tab arrives as a plain int index, not as a typed value.
     */
    void onTabSelected(int index);

    void onRetry();

    void onNameChanged(String newName);

    void onSearchChanged(String query);

    void onDestroy();
}
