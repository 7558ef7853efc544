/*
 * Moves smart budget settings between report preferences and notification preferences, doing all
 * reads and writes on the background coroutine context. getData assembles one SmartBudgetSettings
 * and takes the limit's currency from the current user. saveData writes the values back.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import amount.Amount
import reportconfig.NotificationPreferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

class SmartBudgetSettingsInteractor(
  private val reportPreferences: ReportPreferences,
  private val repository: Repository,
  private val notificationPreferences: NotificationPreferences,
  private val backgroundContext: CoroutineContext
) : SmartBudgetDataSource {
  override suspend fun getData(): SmartBudgetSettings? = withContext(backgroundContext) {
    // Opens a ManagedObjectContext over the repository only to read the user's currency, which
    // becomes the limit's instrument.
    val context = ManagedObjectContext(repository)
    SmartBudgetSettings(
      periodStart = reportPreferences.monthStartDay,
      freeForTodayNotificationState = notificationPreferences.freeMoneyForTodayNotificationState,
      limit = Amount(sum = reportPreferences.balanceLimit, instrument = context.user.currency.data),
      freeForTodayNotificationType = notificationPreferences.freeMoneyForTodayNotificationType,
      method = reportPreferences.freeMoneyCalculationMethod
    )
  }

  override suspend fun saveData(settings: SmartBudgetSettings) {
    withContext(backgroundContext) {
      // takeIf yields null when the new value equals the stored one. For example, with a stored
      // month start day of 1, a periodStart of 1 passes null, while a periodStart of 10 passes 10.
      // balanceLimit is passed every time, and only the limit's sum is written, not its
      // instrument.
      reportPreferences.saveReportPreferences(
        monthStartDay = settings.periodStart.takeIf { it != reportPreferences.monthStartDay },
        balanceLimit = settings.limit.sum,
        freeMoneyCalculationMethod = settings.method.takeIf { it != reportPreferences.freeMoneyCalculationMethod }
      )
      // The notification state and type follow the same rule and are null when unchanged.
      notificationPreferences.applySettings(
        NotificationSettings(
          freeMoneyForTodayNotifications = settings.freeForTodayNotificationState.takeIf { it != notificationPreferences.freeMoneyForTodayNotificationState },
          freeMoneyForTodayNotificationType = settings.freeForTodayNotificationType.takeIf { it != notificationPreferences.freeMoneyForTodayNotificationType }
        )
      )
    }
  }
}
