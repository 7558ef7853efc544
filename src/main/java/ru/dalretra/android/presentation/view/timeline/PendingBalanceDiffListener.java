/*
 * Callbacks for a pending balance difference view: opening an account or transaction by id,
 * retrying, closing, showing a message string, and acting on one account's diff.
 */
package ru.dalretra.android.presentation.view.timeline;

import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification;

public interface PendingBalanceDiffListener {

    void onAccountClick(String accountId);

    void onTransactionClick(String transactionId);

    void onRetry();

    /**
     * Accept, reject and preview each take a single per-account diff entry.
     */
    void onAcceptDiff(PendingBalanceDiffNotification.AccountBalanceDiff accountBalanceDiff);

    void onRejectDiff(PendingBalanceDiffNotification.AccountBalanceDiff accountBalanceDiff);

    void onShowDetails(String message);

    void onPreviewDiff(PendingBalanceDiffNotification.AccountBalanceDiff accountBalanceDiff);

    void onClose();
}
