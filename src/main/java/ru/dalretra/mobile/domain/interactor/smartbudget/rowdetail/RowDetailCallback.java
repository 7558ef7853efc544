/*
 * Reports the selected Amount when row details open and again when they close.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail;

import amount.Amount;

public interface RowDetailCallback {
    void onDetailsOpened(Amount selectedAmount);
    void onDetailsClosed(Amount selectedAmount);
}
