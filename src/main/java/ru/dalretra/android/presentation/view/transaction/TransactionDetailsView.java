/*
 * Callbacks a transaction details screen exposes: showing progress and closing itself.
 */
package ru.dalretra.android.presentation.view.transaction;

public interface TransactionDetailsView {

    void showProgress();

    void close();
}
