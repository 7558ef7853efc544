/*
 * Declares twelve transaction editing events: changes to category amount, comment, tags, title and
 * account, plus swap, trend, suggestions, cancel, retry, save and delete.
 */
package ru.dalretra.mobile.presentation.presenter.transaction;

import java.util.List;

import amount.Amount;

public interface TransactionPresenter {
    void onCategorySelected(Amount amount);

    void onCommentChanged(String comment);

    void onSwap();

    void onTagsChanged(List tags);

    void onTitleChanged(String newName);

    void onAccountChanged(String account);

    void onTrendClicked();

    void onOpenSuggestions();

    void onCancel();

    void onRetry();

    void onSave();

    void onDelete();
}
