/*
 * Carries one snapshot of notification choices between the interactor and its callers. Every field
 * is nullable and defaults to null, so a partial instance can be built.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings

import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType

/**
 * The interactor logs a null field as "null". loadNotificationSettings never fills
 * freeMoneyForTodayNotificationType.
 */
data class NotificationSettings(
    val transactionNotifications: Boolean? = null,
    val financialHealthNotifications: FinancialHealthNotificationState? = null,
    val freeMoneyNotifications: Boolean? = null,
    val reminderNotifications: Boolean? = null,
    val payOffNotifications: Boolean? = null,
    val freeMoneyForTodayNotifications: FreeMoneyForTodayNotificationState? = null,
    val freeMoneyForTodayNotificationType: FreeMoneyForTodayNotificationType? = null,
)
