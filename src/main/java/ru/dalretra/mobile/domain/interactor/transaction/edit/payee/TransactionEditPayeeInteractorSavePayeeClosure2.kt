package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.Merchant2

internal class TransactionEditPayeeInteractorSavePayeeClosure2(
    private val interactor: TransactionEditPayeeInteractor,
    private val name: String,
) : suspend (CoroutineScope) -> Pair<Merchant2?, Boolean> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Merchant2?, Boolean> {
        val storedPayee = interactor.payeeService.findByName(name)
        return when {
            // The Boolean tells whether a new payee was created. A stored payee is
            // reused, while no match leads to createByName.
            storedPayee != null -> storedPayee to false
            else -> interactor.payeeService.createByName(name) to true
        }
    }
}
