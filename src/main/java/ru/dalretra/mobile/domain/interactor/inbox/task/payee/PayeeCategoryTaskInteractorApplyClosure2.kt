/*
 * Suspend function object that, when invoked with a coroutine scope, forwards the captured payee,
 * category ids and selection to the inbox interactor's applyToPayee, returning nothing.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.CategorySelection

internal class PayeeCategoryTaskInteractorApplyClosure2(
    private val interactor: PayeeCategoryTaskInteractor,
    private val payee: String,
    private val categoryIds: List<String>,
    private val selection: CategorySelection,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        interactor.inboxInteractor.applyToPayee(payee = payee, categoryIds = categoryIds, selection = selection)
    }
}
