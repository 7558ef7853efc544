/*
 * Declares the operations behind an account list: loading accounts, connections and balance;
 * expanding and collapsing groups and the connections section; filtering one group; and removing
 * or scraping a connection. Every member except hideConnectionPrompt takes a Continuation and
 * returns Object, which is how a Kotlin suspend function appears from Java. hideConnectionPrompt
 * is the only plain synchronous call and takes a plugin string.
 */
package ru.dalretra.mobile.domain.interactor.accounts;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem;

public interface AccountListInteractor2 {

    /**
     * Narrows the accounts of one group by the given filter.
     */
    Object switchFilter(AccountListItem.GroupType group, AccountsFilter filter, Continuation continuation);

    void hideConnectionPrompt(String plugin);

    Object collapseGroup(AccountListItem.GroupType group, Continuation continuation);

    Object removeConnection(ConnectionListItem.ConnectionItem connection, Continuation continuation);

    Object scrapeConnection(ConnectionListItem.ConnectionItem connection, Continuation continuation);

    Object loadAccounts(Continuation continuation);

    Object loadConnections(Continuation continuation);

    Object loadBalance(Continuation continuation);

    Object expandGroup(AccountListItem.GroupType group, Continuation continuation);

    Object expandConnections(Continuation continuation);

    Object collapseConnections(Continuation continuation);
}
