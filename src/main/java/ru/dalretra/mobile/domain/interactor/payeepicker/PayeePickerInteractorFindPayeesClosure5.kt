/*
 * Suspending block that searches the payee service for the given string with sorting on and
 * converts every result to a Merchant, keeping the order the service returns.
 */
package ru.dalretra.mobile.domain.interactor.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.Merchant

class PayeePickerInteractorFindPayeesClosure5(
    private val interactor: PayeePickerInteractor,
    private val searchString: String,
) : suspend (CoroutineScope) -> List<Merchant> {

    override suspend fun invoke(scope: CoroutineScope): List<Merchant> {
        return interactor.payeeService.search(
            query = searchString,
            sort = true,
        )
            .map {
                it.toMerchant()
            }
    }
}
