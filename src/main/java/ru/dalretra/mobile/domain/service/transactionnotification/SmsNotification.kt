/*
 * Notification marker that holds a sender string and the message text.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

class SmsNotification(val sender: String, val text: String) : TransactionNotificationMarker
