/*
 * Reports period and category choices as plain int indexes.
 */
package ru.dalretra.mobile.presentation.presenter.moneyflow;

public interface MoneyFlowActions {
    void onPeriodSelected(int index);

    void onCategorySelected(int index);
}
