/*
 * Receives account-list output: a balance header, a flat item list, groups with an UpdateBatch,
 * and connection models as a dialog or details.
 */
package ru.dalretra.mobile.domain.interactor.accounts;

import java.util.List;

import tableview.UpdateBatch;

public interface AccountListView {
    void showHeader(BalanceVO value);

    void showItems(List items);

    void showGroups(List groups, UpdateBatch changes);

    void showAccountDialog(ConnectionsVO model, UpdateBatch changes);

    void showAccountDetails(ConnectionsVO model);
}
