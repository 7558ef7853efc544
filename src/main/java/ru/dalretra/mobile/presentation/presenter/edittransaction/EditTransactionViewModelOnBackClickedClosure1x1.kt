/*
 * Handles the back action: it takes the navigator from the presenter's effects and navigates BACK,
 * passing the effects' onClose handler in the callback; the scope argument is not used.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.NavigationCallback
import unnamed.NavigationTarget

internal class EditTransactionViewModelOnBackClickedClosure1x1(
    private val presenter: EditTransactionPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val effects = presenter.effects
        val navigator = effects.navigator
        navigator.router.navigate(NavigationTarget.BACK, NavigationCallback(0, effects.onClose))
    }
}
