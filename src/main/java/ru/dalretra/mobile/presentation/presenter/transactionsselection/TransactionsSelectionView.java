/*
 * Declares selection callbacks: a progress flag, a whole set of ids, one item's state by index,
 * and messages or errors.
 */
package ru.dalretra.mobile.presentation.presenter.transactionsselection;

import java.util.Set;

public interface TransactionsSelectionView {
    void showProgress(boolean isLoading);

    void showSelection(Set<String> transactionIds);

    void updateItemSelection(int index, boolean isSelected);

    void showMessage(String message);

    void showError(String message);
}
