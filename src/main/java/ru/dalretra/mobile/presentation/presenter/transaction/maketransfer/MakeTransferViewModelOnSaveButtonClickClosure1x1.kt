/*
 * Saves the transfer identified by the state's transaction id and the operation id, then navigates
 * to MainScreen.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.maketransfer

import kotlinx.coroutines.CoroutineScope
import unnamed.Action
import unnamed.MainScreen
import unnamed.TransferState

internal class MakeTransferViewModelOnSaveButtonClickClosure1x1(
    private val viewModel: MakeTransferViewModel,
    private val state: TransferState,
    private val operationId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Сохраним изменения
        viewModel.interactor.saveTransfer(state.item.transaction().id, operationId)
        // Runs only after saveTransfer returns, so an exception from the save skips this
        // navigation.
        viewModel.router.navigator.holder.navigate(MainScreen, Action(19))
    }
}
