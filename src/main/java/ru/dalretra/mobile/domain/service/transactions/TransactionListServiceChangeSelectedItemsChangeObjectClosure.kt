/*
 * Wraps a modifier so that each money object it receives first has its objectId added to the
 * shared set and is then modified.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.entity.MoneyObject

class TransactionListServiceChangeSelectedItemsChangeObjectClosure(
    private val changedObjectIds: HashSet<ManagedObjectId>,
    private val modifier: (MoneyObject) -> Unit
) : (MoneyObject) -> Unit {
    override fun invoke(it: MoneyObject) {
        // The id is recorded before the modifier runs, so it stays in the set even if the modifier
        // throws.
        changedObjectIds.add(it.objectId)
        modifier(it)
    }
}
