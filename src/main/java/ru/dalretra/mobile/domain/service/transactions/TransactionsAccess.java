/*
 * Read access to transaction snapshots: the filtered and last ListResult, whether a
 * TimelineTransaction is included, and its related objects.
 */
package ru.dalretra.mobile.domain.service.transactions;

import java.util.List;

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction;

public interface TransactionsAccess {
    ListResult getFilteredSnapshot();

    boolean isIncluded(TimelineTransaction moneyitem);

    ListResult getLastSnapshot();

    List getRelatedObjects(TimelineTransaction moneyitem);
}
