/*
 * A notification marker that carries only a set of plugin strings.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

class PluginNotification(
    val plugins: Set<String>
) : TransactionNotificationMarker
