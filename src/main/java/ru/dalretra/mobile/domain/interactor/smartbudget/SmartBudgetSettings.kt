/*
 * Holds one set of smart budget settings: the period start day, the limit amount, the calculation
 * method and the free-money-for-today notification state and type. Equality, hashing and the text
 * form all cover the same five properties.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import amount.Amount
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType

class SmartBudgetSettings(
  val periodStart: Int,
  val freeForTodayNotificationState: FreeMoneyForTodayNotificationState,
  val limit: Amount<*>,
  val freeForTodayNotificationType: FreeMoneyForTodayNotificationType,
  val method: SmartBudgetCalculationMethod
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SmartBudgetSettings) return false

    if (periodStart != other.periodStart) return false
    if (freeForTodayNotificationState != other.freeForTodayNotificationState) return false
    // Delegates to Amount's equals, so whether two limits match is decided by that type.
    if (limit != other.limit) return false
    if (freeForTodayNotificationType != other.freeForTodayNotificationType) return false
    if (method != other.method) return false

    return true
  }

  override fun hashCode(): Int {
    // Starts from periodStart and folds in each remaining field by multiplying by 31, covering the
    // same fields as equals so equal settings hash alike.
    var result = periodStart
    result = 31 * result + freeForTodayNotificationState.hashCode()
    result = 31 * result + limit.hashCode()
    result = 31 * result + freeForTodayNotificationType.hashCode()
    result = 31 * result + method.hashCode()
    return result
  }

  override fun toString(): String {
    return "SmartBudgetSettings(periodStart=$periodStart, freeForTodayNotificationState=$freeForTodayNotificationState, " +
        "limit=$limit, freeForTodayNotificationType=$freeForTodayNotificationType, method=$method)"
  }
}
