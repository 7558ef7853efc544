/*
 * Declares two widget events: a refresh request and destruction.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.widget;

public interface SmartBudgetWidgetPresenter2 {
    void onRefresh();

    void onDestroy();
}
