/*
 * Single callback that is handed a TransactionNotificationMarker and returns nothing.
 */
package ru.dalretra.mobile.domain.interactor.evtenex;

import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationMarker;

public interface EvteNexNotifier2 {
    void handleNotification(TransactionNotificationMarker marker);
}
