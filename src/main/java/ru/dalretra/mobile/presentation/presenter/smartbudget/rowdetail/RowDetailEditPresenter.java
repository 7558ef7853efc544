/*
 * Declares eight input events for editing a budgeted row: loading a row with its month period,
 * changes to limit, amount, category mode, selected budget and period, plus save and destroy.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.platform.Decimal;

public interface RowDetailEditPresenter {
    void loadBudget(SmartBudgetVO.BudgetedRow data, MonthPeriod selectedPeriod);

    void onLimitChanged(Decimal newLimit);

    void onCategoryChanged(String mode, MonthPeriod selectedPeriod);

    void onSave();

    void onDestroy();

    void onAmountChanged(Decimal newAmount);

    void onBudgetSelected(SmartBudgetVO.BudgetedRow budget);

    void onPeriodSelected(MonthPeriod period);
}
