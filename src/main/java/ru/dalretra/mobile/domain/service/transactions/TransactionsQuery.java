/*
 * Query surface shared by the transaction services. It serves ListResult snapshots by key, latest,
 * base and grouped by a TimelineChange, and handles the selection and deletion of selected items.
 * It also exposes update and pending-change flags, the count, and lookups from an object id to a
 * TimelineTransaction or from a transaction to an IndexPath.
 */
package ru.dalretra.mobile.domain.service.transactions;

import java.util.Set;

import app.changes.TimelineChange;
import tableview.IndexPath;
import ru.dalretra.mobile.domain.model.ManagedObjectId;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction;

public interface TransactionsQuery {
    boolean isNeedUpdate();

    ListResult getSnapshot(String key);

    ListResult getLatestSnapshot();

    IndexPath getStatistics(TimelineTransaction moneyitem);

    ListResult deleteSelectedItems();

    boolean hasPendingChanges();

    TimelineTransaction toMoneyObject(ManagedObjectId objectId);

    ListResult getBaseSnapshot();

    Set getSelectedIds();

    ListResult getSnapshotGrouped(TimelineChange change);

    int getCount();
}
