/*
 * Turns the payees listed in a filter result into a set of Merchants. Items that carry an id are
 * loaded together in one MerchantEntity fetch. Items that carry a name are looked up one by one
 * with a single-result payee search. Both paths add to the same set, so equal Merchants appear
 * once.
 */
package ru.dalretra.mobile.domain.interactor.payeepicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import unnamed.Merchant
import unnamed.MerchantEntity
import unnamed.MerchantEntityFilter
import unnamed.PayeeIdItem
import unnamed.PayeeListResult
import unnamed.PayeeNameItem
import unnamed.Result
import unnamed.of

class PayeePickerInteractorGetSelectedPayeesFromFilterClosure2(
    private val filter: Result,
    private val interactor: PayeePickerInteractor,
) : suspend (CoroutineScope) -> Set<Merchant> {

    override suspend fun invoke(scope: CoroutineScope): Set<Merchant> {
        val payees = mutableSetOf<Merchant>()

        // The filter is cast to PayeeListResult, so any other Result type throws a
        // ClassCastException here.
        val payeeIds = (filter as PayeeListResult).items.filterIsInstance<PayeeIdItem>().map {
            it.id
        }
        // The fetch is skipped entirely when the filter holds no id items.
        if (payeeIds.isNotEmpty()) {
            // Entities for which Merchant.of returns null are left out.
            payees += ManagedObjectContext(interactor.repository).fetch(
                FetchRequest(MerchantEntity::class, MerchantEntityFilter(payeeIds), emptySet(), emptyList(), 0),
            ).mapNotNull { entity ->
                Merchant.of(entity)
            }
        }

        val payeeNames = (filter as PayeeListResult).items.filterIsInstance<PayeeNameItem>().map {
            it.name
        }

        // Payees given only by name are resolved to the best search match
        payeeNames.forEach { name ->
            if (name != null) {
                interactor.payeeService.search(
                    query = name,
                    sort = true,
                    limit = 1,
                ).firstOrNull()?.toMerchant()
            } else {
                // A null name adds nothing, and neither does a search that returns no results.
                null
            }?.let { merchant ->
                payees += merchant
            }
        }
        return payees
    }
}
