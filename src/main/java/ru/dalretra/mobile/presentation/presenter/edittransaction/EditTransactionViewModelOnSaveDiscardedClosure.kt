/*
 * Closes the editor without saving by popping the current screen, with the holder's onClose passed
 * in the navigator callback. No draft or result is touched, unlike the save path.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.NavigationCommand
import unnamed.NavigatorCallback

internal class EditTransactionViewModelOnSaveDiscardedClosure(
    private val viewModel: EditTransactionViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val navigatorHolder = viewModel.navigatorHolder
        val navigator = navigatorHolder.navigator
        navigator.dispatcher.dispatch(NavigationCommand.POP, NavigatorCallback(0, navigatorHolder.onClose))
    }
}
