/*
 * Declares one callback that shows a transaction title string.
 */
package ru.dalretra.mobile.presentation.presenter.transaction;

public interface TransactionTitleView {
    void showTitle(String title);
}
