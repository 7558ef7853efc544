/*
 * Receives each new SmartBudgetWidgetVO when the widget data changes.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.widget;

public interface SmartBudgetWidgetListener {
    void onWidgetUpdated(SmartBudgetWidgetVO smartBudgetWidgetVO);
}
