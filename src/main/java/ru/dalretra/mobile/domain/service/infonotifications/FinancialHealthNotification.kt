/*
 * Carries a month's spending total plus either a percent change against past months or the overall
 * balance, leaving the other null.
 */
package ru.dalretra.mobile.domain.service.infonotifications

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal

data class FinancialHealthNotification(
    val month: MonthPeriod,
    val total: Amount<Instrument2>,
    val percent: Decimal? = null,
    val balance: Amount<Instrument2>? = null,
) : InfoNotificationMarker
