/*
 * Shows a MoneyFlowData result and toggles a loading indicator through paired show and hide calls.
 */
package ru.dalretra.mobile.presentation.presenter.moneyflow;

import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData;

public interface MoneyFlowView {
    void showMoneyFlow(MoneyFlowData data);
    void showLoading();
    void hideLoading();
}
