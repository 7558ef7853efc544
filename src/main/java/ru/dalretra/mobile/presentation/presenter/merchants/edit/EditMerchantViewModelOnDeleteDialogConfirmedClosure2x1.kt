/*
 * Runs as a suspending action that executes a payee service request for the given id on the view
 * model's background context, then sends a back command to the router's navigator.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import unnamed.PayeeAction
import unnamed.RouterAction
import unnamed.RouterCallback
import unnamed.RouterNavigator

internal class EditMerchantViewModelOnDeleteDialogConfirmedClosure2x1(
    private val id: String,
    private val viewModel: EditMerchantViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends until the request finishes, so the back command is sent only after
        // it completes; if it throws, no navigation happens.
        withContext(viewModel.backgroundContext) {
            val payeeService = viewModel.payeeService
            payeeService.execute(PayeeAction(payeeService, id, 0))
        }
        (viewModel.router.navigator as RouterNavigator).commands.accept(
            RouterAction.Back,
            RouterCallback(21),
        )
    }
}
