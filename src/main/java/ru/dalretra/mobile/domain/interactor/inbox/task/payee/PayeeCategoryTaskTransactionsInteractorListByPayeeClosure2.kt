/*
 * Parameterless suspend function object that returns whatever the interactor's filter yields for
 * the captured predicate, typed as Any?.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.payee

import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate

internal class PayeeCategoryTaskTransactionsInteractorListByPayeeClosure2(
    private val interactor: PayeeCategoryTaskTransactionsInteractor,
    private val predicate: TransactionPredicate,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? = interactor.filter(predicate)
}
