package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser

internal class TransactionEditPayeeInteractorGetCountryCodeClosure2(
    private val interactor: TransactionEditPayeeInteractor,
) : suspend (CoroutineScope) -> String? {

    /**
     * The country code may be null, which the signature passes on to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): String? = AnalyticsUser(interactor.userId).user().countryCode()
}
