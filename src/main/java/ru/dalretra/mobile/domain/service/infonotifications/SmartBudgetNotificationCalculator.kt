/*
 * Builds the smart budget free-money notification from the service's forecast and, in the ALWAYS
 * show state, suppresses it unless it differs enough from the last one shown. buildNotification
 * assembles a NotificationDO and returns it straight away for other enabled states. In the ALWAYS
 * state it compares the new notification with the copy stored as JSON in Preferences. Each
 * notification shown in that state overwrites the stored copy, so the next call compares against
 * it.
 */
package ru.dalretra.mobile.domain.service.infonotifications

import amount.Amount
import app.budget.Instrument2
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import kotlin.math.abs

internal class SmartBudgetNotificationCalculator(
    private val service: SmartBudgetService,
    private val notificationType: FreeMoneyForTodayNotificationType,
    private val preferences: Preferences,
) {
    @Serializable
    private data class NotificationDO(
        val type: FreeMoneyForTodayNotificationType,
        val currency: Instrument2.Data,
        val freeSum: Decimal,
        val savedThisMonth: Decimal,
        val period: MonthPeriod,
    ) {

        /**
         * Similar only when type, currency and period match and both sums stay within threshold; a
         * missing previous notification always counts as different.
         */
        fun isSimilarTo(other: NotificationDO?, threshold: Double): Boolean =
            if (other == null) false else {
                type == other.type
                        && currency == other.currency
                        && period == other.period
                        && relativeDifference(freeSum, other.freeSum) <= threshold
                        && relativeDifference(savedThisMonth, other.savedThisMonth) <= threshold
            }

        private fun relativeDifference(first: Decimal, second: Decimal): Double {
            val firstDouble = first.toDouble()
            val secondDouble = second.toDouble()
            // Two values both below 0.01, negatives included, count as equal; otherwise, for
            // example, 1000 and 1050 give 50 / 1000 = 0.05.
            if (firstDouble < 0.01 && secondDouble < 0.01) return 0.0
            // When the first value is below 0.01, the second is used as the divider, so 0 and 5
            // give 5 / 5 = 1.0.
            val divider = if (firstDouble >= 0.01) firstDouble else secondDouble
            return abs(firstDouble - secondDouble) / divider
        }

        fun toUiModel() = SmartBudgetNotification(
            type = type,
            freeSum = Amount(freeSum, currency),
            savedThisMonth = Amount(savedThisMonth, currency),
            period = period,
        )

        companion object {
            // A missing key or undecodable JSON yields null, so the next notification is treated
            // as changed.
            fun parseOrNull(string: String?): NotificationDO? = string?.let {
                try {
                    Json.decode(serializer(), string)
                } catch (t: Exception) {
                    null
                }
            }
        }
    }

    private fun loadLastShownNotification(): NotificationDO? =
        preferences.get<String?>(NOTIFICATION_LAST_SHOWN_KEY)
            .let { NotificationDO.parseOrNull(it) }

    fun buildNotification(showState: FreeMoneyForTodayNotificationState, force: Boolean): SmartBudgetNotification? {
        if (showState == FreeMoneyForTodayNotificationState.DISABLED) return null
        val month = service.period
        val userCurrency = service.context.user.currency.data
        // Only the second and third forecast components are used here.
        val (_, forecastedFreeMoney, savedThisMonth) = service.calculateForecast()
        val notification = NotificationDO(
            type = notificationType,
            currency = userCurrency,
            freeSum = if (notificationType == FreeMoneyForTodayNotificationType.DAY) {
                forecastedFreeMoney
            } else {
                service.remainingBudget
            },
            savedThisMonth = savedThisMonth,
            period = month,
        )
        // Enabled states other than ALWAYS return on every call and never read or update the
        // stored copy.
        if (showState != FreeMoneyForTodayNotificationState.ALWAYS) return (notification.toUiModel())
        // Если изменение меньше 0.1 - не показываем нотификашку
        val isChanging = force || !notification.isSimilarTo(loadLastShownNotification(), 0.1)
        if (isChanging) {
            // The stored copy becomes the baseline for the next similarity check; force also
            // refreshes it.
            preferences [NOTIFICATION_LAST_SHOWN_KEY] = Json.encode(NotificationDO.serializer(), notification)
            preferences.apply()
            return (notification.toUiModel())
        }
        return null
    }

    companion object {
        private const val NOTIFICATION_LAST_SHOWN_KEY = "smart_budget_last_shown_notification"
    }
}
