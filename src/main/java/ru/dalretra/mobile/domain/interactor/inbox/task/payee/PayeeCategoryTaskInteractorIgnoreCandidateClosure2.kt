/*
 * Suspend function object that, when invoked, passes the captured payee to the inbox interactor's
 * ignorePayee; the scope is unused.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.payee

import kotlinx.coroutines.CoroutineScope

internal class PayeeCategoryTaskInteractorIgnoreCandidateClosure2(
    private val interactor: PayeeCategoryTaskInteractor,
    private val payee: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        interactor.inboxInteractor.ignorePayee(payee)
    }
}
