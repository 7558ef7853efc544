/*
 * Display callbacks for the accounts screen: account lists either flat or grouped with an
 * UpdateBatch, an empty state, errors and messages, connection dialogs and details, the filter and
 * account actions.
 */
package ru.dalretra.mobile.presentation.presenter.accounts;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.accounts.BalanceVO;
import ru.dalretra.mobile.domain.interactor.accounts.ConnectionsVO;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem;
import tableview.UpdateBatch;

public interface AccountsView {
    void showError(String pluginId);

    void showConnectionDialog(BalanceVO balanceVO);

    void showAccountsFilter(ConnectionsVO connectionsVO, UpdateBatch updateBatch);

    void showAccountActions(ConnectionsVO connectionsVO);

    void showMessage(String companyTitle);

    /**
     * Takes a raw List, so element types are not checked at compile time.
     */
    void showAccounts(List list);

    void showEmptyState();

    void showConnectionDetails(BalanceVO balanceVO);

    void showConnectionItem(ConnectionListItem.ConnectionItem connectionItem);

    void showGroupedAccounts(List list, UpdateBatch updateBatch);
}
