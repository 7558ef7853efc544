/*
 * Notification marker that carries a set of sync id strings.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

class SyncIdsNotification(val syncId: Set<String>) : TransactionNotificationMarker
