/*
 * Lifecycle and input hooks for a smart budget screen, covering creation, period choice, retry,
 * refresh, back and destruction, plus loading toggles.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod;

public interface SmartBudgetPresenter2 {
    void onViewCreated();
    void onPeriodSelected(SmartBudgetPeriod period);
    void onRetry();
    void onDestroy();
    void onRefresh();
    void onBackPressed();
    void showLoading();
    void hideLoading();
}
