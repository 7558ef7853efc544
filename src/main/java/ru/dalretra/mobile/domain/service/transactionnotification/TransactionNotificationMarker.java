/*
 * Empty marker interface with no methods; implementing it only tags a type.
 */
package ru.dalretra.mobile.domain.service.transactionnotification;

public interface TransactionNotificationMarker {
}
