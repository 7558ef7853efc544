/*
 * Receives events from the accounts screen: start, refresh, navigation clicks, filter changes and
 * group expand or collapse. It also receives connection actions to select a prompt, open, edit,
 * sync or delete a connection.
 */
package ru.dalretra.mobile.presentation.presenter.accounts;

import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem;

public interface AccountsPresenter {
    void onStart();

    void onFilterChanged(AccountListItem.GroupType groupType, AccountsFilter accountsFilter);

    void onConnectionSelected(ConnectionListItem.ConnectionPromptItem connectionPromptItem);

    void onConnectionDelete(ConnectionListItem.ConnectionItem connectionItem);

    void onGroupExpand(AccountListItem.GroupType groupType);

    /**
     * Item clicks arrive as the general ConnectionListItem, while edit, sync and delete take the
     * narrower ConnectionItem.
     */
    void onItemClick(ConnectionListItem connectionListItem);

    void onRefresh();

    void onAddClick();

    void onGroupCollapse(AccountListItem.GroupType groupType);

    void onSearchClick();

    void onConnectionEdit(ConnectionListItem.ConnectionItem connectionItem);

    void onConnectionSync(ConnectionListItem.ConnectionItem connectionItem);

    void onSettingsClick();

    void onBackClick();
}
