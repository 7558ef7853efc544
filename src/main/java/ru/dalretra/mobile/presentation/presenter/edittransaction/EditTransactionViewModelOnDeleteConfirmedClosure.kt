/*
 * Deletes a transaction once the user confirms: the interactor removes it by id, then a localized
 * message is stored under the EditTransactionResult key on a back stack entry before navigating
 * back with the effects' onClose callback.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.infrastructure.resources.StringResources
import unnamed.EditTransactionResult
import unnamed.MessageResult
import unnamed.NavigationCallback
import unnamed.NavigationTarget
import unnamed.ResultKeys
import unnamed.ScreenEntry

internal class EditTransactionViewModelOnDeleteConfirmedClosure(
    private val presenter: EditTransactionPresenter,
    private val id: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Deletion comes first, so the message and navigation follow only if this suspend call
        // returns without throwing.
        presenter.interactor.deleteTransaction(id)
        val effects = presenter.effects
        val message = (presenter.resourceProvider as StringResources).getString("transaction_deleted")
        val navigator = effects.navigator
        val result = MessageResult(message)
        // Hand the message over to the back stack entry that receives the result
        val entry = kotlin.collections.a.G0(navigator.backStack.value.entries)
        // With no entry the message is dropped, but back navigation still happens.
        if (entry != null) {
            (entry.screen as ScreenEntry).results.put(ResultKeys.keyOf(EditTransactionResult::class), result)
        }
        navigator.router.navigate(NavigationTarget.BACK, NavigationCallback(0, effects.onClose))
    }
}
