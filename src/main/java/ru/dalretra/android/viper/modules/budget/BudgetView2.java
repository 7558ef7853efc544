package ru.dalretra.android.viper.modules.budget;

import java.util.List;

import mvp.BaseView;

/**
 * Screen contract for the budget list.
 */
public interface BudgetView2 extends BaseView {

    public void dismiss();

    public boolean isVisible();

    public void setEditable(boolean z);

    public void showEmptyState();

    public void showError();

    /**
     * The int and boolean are passed through to the view with the list; their meaning lives in the
     * implementation.
     */
    public void showItems(List list, int i, boolean z);

    public void showTitle(int i);

    public void showTotals(List list);

    public void hideProgress();
}
