/*
 * Coroutine body that only asks the service to refresh its companies and returns nothing.
 */
package ru.dalretra.mobile.domain.service.cashback

import kotlinx.coroutines.CoroutineScope

internal class CashbackServiceImplSupportedCompanyIdsClosure(
  private val service: CashbackServiceImpl,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    service.refreshCompanies()
  }
}
