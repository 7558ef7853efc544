/*
 * Tells whether the current user has any accounts that the cashback service finds for them.
 */
package ru.dalretra.mobile.domain.interactor.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import ru.dalretra.mobile.domain.model.predicate.AccountFilter

internal class CashbackPayAssistantInteractorHasAccountsWithCashbackFeatureClosure2(
    private val interactor: CashbackPayAssistantInteractor
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val cashbackService = interactor.cashbackService as CashbackService
        // The filter is built from the same service's user, so the answer covers only that user.
        return cashbackService.findAccounts(AccountFilter(cashbackService.user)).isNotEmpty()
    }
}
