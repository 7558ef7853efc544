/*
 * Resolves the transfer counterpart for a simple transaction's account and wraps it in an
 * AccountChange. Each call builds a new ManagedObjectContext over the interactor's store and hands
 * it to TransferAccountResolver, with null as the third argument.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope

import unnamed.AccountChange
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import unnamed.SimpleTransaction
import unnamed.TransferAccountResolver

internal class EditTransactionInteractorConvertToTransferSecondAccountClosure(
    private val interactor: EditTransactionInteractor,
    private val simple: SimpleTransaction,
) : suspend (CoroutineScope) -> AccountChange {

    override suspend fun invoke(scope: CoroutineScope): AccountChange {
        val model = ManagedObjectContext(interactor.modelStore)
        val accounts = TransferAccountResolver(interactor, model, null)
        return AccountChange(accounts.resolve(simple.account.id))
    }
}
