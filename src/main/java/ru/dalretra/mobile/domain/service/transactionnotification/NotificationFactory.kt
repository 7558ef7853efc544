/*
 * Base for factories that build a notification from the given service, or return null.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

abstract class NotificationFactory(val service: TransactionNotificationService) {
    abstract fun createNotification(): TransactionNotificationMarker?
}
