/*
 * Declares three widget display states: loading, a budget with a cross-currency flag, and an error
 * with no message.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.widget;

import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetVO;

public interface SmartBudgetWidgetView {
    void showLoading();

    void showBudget(SmartBudgetWidgetVO smartBudgetWidgetVO, boolean showCrossCurrency);

    void showError();
}
