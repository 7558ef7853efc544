/*
 * Transaction query that also returns the list and marks the given object ids as viewed.
 */
package ru.dalretra.mobile.domain.service.transactions;

import java.util.List;
import java.util.Set;

import ru.dalretra.mobile.domain.model.ManagedObjectId;

public interface TransactionsListService extends TransactionsQuery {
    List getTransactionList();

    void markAsViewed(Set<ManagedObjectId> ids);
}
