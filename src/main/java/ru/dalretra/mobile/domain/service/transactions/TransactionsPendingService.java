/*
 * Pending-transaction service that builds a pending snapshot from an account balance difference.
 * It also lists pending items and returns the pending snapshot, either overall or for one account
 * id.
 */
package ru.dalretra.mobile.domain.service.transactions;

import java.util.List;

import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification;

public interface TransactionsPendingService extends TransactionsQuery, TransactionsAccess {
    ListResult createPendingSnapshot(PendingBalanceDiffNotification.AccountBalanceDiff accountBalanceDiff);

    List getPendingItems();

    ListResult getPendingSnapshot();

    ListResult getPendingSnapshotFor(String accountId);
}
