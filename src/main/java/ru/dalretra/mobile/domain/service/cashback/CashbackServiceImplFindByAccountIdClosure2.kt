/*
 * Finds one cashback by account id, returning null when no company is stored for that id or the
 * service finds no account for it.
 */
package ru.dalretra.mobile.domain.service.cashback

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.Cashback

internal class CashbackServiceImplFindByAccountIdClosure2(
  private val service: CashbackServiceImpl,
  private val accountId: String,
) : suspend (CoroutineScope) -> Cashback? {
  override suspend fun invoke(scope: CoroutineScope): Cashback? {
    // The company check comes first, so a missing company returns before any analytics user is
    // built.
    val company = service.repositoryHolder.findCompany(accountId) ?: return null
    val analyticsUser = AnalyticsUser(service.context)

    return service.findAccount(analyticsUser, accountId)?.let { service.toCashback(company, it) }
  }
}
