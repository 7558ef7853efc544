/*
 * Works out one cashback status for the current user from the stored companies. Only companies
 * whose account the service can find for an analytics user built from the service context count.
 */
package ru.dalretra.mobile.domain.service.cashback

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackSupportedCountries

internal class CashbackServiceImplFetchCashbackStatusClosure2(
  private val service: CashbackServiceImpl,
) : suspend (CoroutineScope) -> CashbackStatus {
  override suspend fun invoke(scope: CoroutineScope): CashbackStatus {
    val analyticsUser = AnalyticsUser(service.context)
    val currentContext = analyticsUser.currentContext()

    // Only companies whose account is still known are taken into account
    val cashbackCompanies = service.repositoryHolder.companies().filter {
      service.findAccount(analyticsUser, it.accountId) != null
    }

    // The checks run in this order. An unsupported country gives DISABLED even when companies
    // exist. Any company past its due date gives EXPIRED, even when it is the only one.
    return when {
      currentContext.country().countryCode !in CashbackSupportedCountries.countries -> CashbackStatus.DISABLED
      cashbackCompanies.isEmpty() -> CashbackStatus.EMPTY
      cashbackCompanies.any { it.dueDate < service.today } -> CashbackStatus.EXPIRED
      cashbackCompanies.size == 1 -> CashbackStatus.SINGLE
      else -> CashbackStatus.UP_TO_DATE
    }
  }
}
