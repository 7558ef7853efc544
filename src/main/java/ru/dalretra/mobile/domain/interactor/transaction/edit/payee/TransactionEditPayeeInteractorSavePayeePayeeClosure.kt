/*
 * Looks up a stored payee for a brand, using the Brand object when one is given and otherwise the
 * brandId string.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.Brand
import unnamed.Merchant2

internal class TransactionEditPayeeInteractorSavePayeePayeeClosure(
    private val brand: Brand?,
    private val interactor: TransactionEditPayeeInteractor,
    private val brandId: String,
) : suspend (CoroutineScope) -> Merchant2? {

    override suspend fun invoke(scope: CoroutineScope): Merchant2? = when (brand) {
        // brandId is used only in this branch and is ignored when a brand is present.
        null -> interactor.payeeService.findByBrandId(brandId = brandId)
        else -> interactor.payeeService.findByBrand(brand = brand)
    }
}
