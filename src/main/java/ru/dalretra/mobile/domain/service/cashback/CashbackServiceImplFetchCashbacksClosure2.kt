/*
 * Builds the current user's cashback list. Each stored company whose account the service finds
 * becomes a Cashback, and companies without a found account are dropped, so no stored companies
 * gives an empty list.
 */
package ru.dalretra.mobile.domain.service.cashback

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.Cashback

internal class CashbackServiceImplFetchCashbacksClosure2(
  private val service: CashbackServiceImpl,
) : suspend (CoroutineScope) -> List<Cashback> {
  override suspend fun invoke(scope: CoroutineScope): List<Cashback> {
    val analyticsUser = AnalyticsUser(service.context)
    return service.repositoryHolder.companies().let { companies ->
      companies.mapNotNull { companyData ->
        service.findAccount(analyticsUser, companyData.accountId)?.let {
          service.toCashback(companyData, it)
        }
      }
    }
  }
}
