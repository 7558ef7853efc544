package ru.dalretra.mobile.domain.interactor.accounts;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem;

/**
 * Suspending operations take a Continuation and return an Object, which is either the result or
 * the coroutine suspension marker.
 */
public interface AccountListInteractor2 {

    /**
     * Loads the accounts of one group, narrowed by the given filter.
     */
    Object loadAccounts(AccountListItem.GroupType group, AccountsFilter filter, Continuation continuation);

    Object loadGroup(AccountListItem.GroupType group, Continuation continuation);

    Object showConnection(ConnectionListItem.ConnectionItem connection, Continuation continuation);

    Object hideConnection(ConnectionListItem.ConnectionItem connection, Continuation continuation);

    Object loadConnections(Continuation continuation);

    Object loadSummary(Continuation continuation);

    Object loadPendingItems(Continuation continuation);

    /**
     * Switches the given group between its expanded and collapsed states.
     */
    Object toggleGroup(AccountListItem.GroupType group, Continuation continuation);

    Object refreshAccounts(Continuation continuation);

    Object syncAccounts(Continuation continuation);

    /**
     * Runs without suspending, unlike the other operations here.
     */
    void showMessage(String markerName);
}
