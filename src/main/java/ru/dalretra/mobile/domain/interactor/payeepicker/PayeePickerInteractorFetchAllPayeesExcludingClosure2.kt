/*
 * Suspending block that lists payees from the payee service with sorting on, converts each to a
 * Merchant and removes any that appear in the excluded set.
 */
package ru.dalretra.mobile.domain.interactor.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.Merchant

class PayeePickerInteractorFetchAllPayeesExcludingClosure2(
    private val interactor: PayeePickerInteractor,
    private val excluded: Set<Merchant>,
) : suspend (CoroutineScope) -> List<Merchant> {

    override suspend fun invoke(scope: CoroutineScope): List<Merchant> {
        return interactor.payeeService.search(
            query = "",
            sort = true,
        ).map {
            it.toMerchant()
        }
            .filter {
                // A payee is dropped only when the converted Merchant equals a member of the
                // excluded set.
                !excluded.contains(it)
            }
    }
}
