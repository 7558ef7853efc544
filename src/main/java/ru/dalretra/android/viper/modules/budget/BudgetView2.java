/*
 * View contract for the budget screen. The presenter pushes items per page with a refreshing flag,
 * titles, totals and editability, and switches between empty, error and progress states.
 */
package ru.dalretra.android.viper.modules.budget;

import java.util.List;

import mvp.PresenterView;
import ru.dalretra.android.viper.domain.budget.BudgetService;

public interface BudgetView2 extends PresenterView {

    public void dismiss();

    public boolean isLandscape();

    public void setEditable(boolean editable);

    public void showEmptyState();

    public void showError();

    public void showItems(List<BudgetService.BudgetVO> items, int page, boolean refreshing);

    public void showTitle(int page);

    public void showTotals(List<String> months);

    public void hideProgress();
}
