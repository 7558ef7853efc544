/*
 * Bundles a free-money notification type with the free sum, the amount saved this month and the
 * month period it refers to.
 */
package ru.dalretra.mobile.domain.service.infonotifications

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.domain.period.MonthPeriod

data class SmartBudgetNotification(
    val type: FreeMoneyForTodayNotificationType,
    val freeSum: Amount<Instrument2.Data>,
    val savedThisMonth: Amount<Instrument2.Data>,
    val period: MonthPeriod,
) : InfoNotificationMarker
