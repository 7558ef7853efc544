/*
 * Runs as a suspending action that saves the entered name through the payee service on the
 * background context, choosing the request type from the state's id, then sends a back command to
 * the router's navigator.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import unnamed.MerchantState
import unnamed.PayeeAction
import unnamed.RouterAction
import unnamed.RouterCallback
import unnamed.RouterNavigator
import unnamed.SaveMerchantAction

internal class EditMerchantViewModelOnSaveButtonClickedClosure1x2(
    private val state: MerchantState,
    private val name: String,
    private val viewModel: EditMerchantViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(viewModel.backgroundContext) {
            val id = state.id
            val payeeService = viewModel.payeeService
            // An existing merchant is updated, a new one is added
            if (id != null) {
                payeeService.execute(SaveMerchantAction(name, payeeService, id, 17))
            } else {
                payeeService.execute(PayeeAction(name, payeeService))
            }
        }
        (viewModel.router.navigator as RouterNavigator).commands.accept(
            RouterAction.Back,
            RouterCallback(21),
        )
    }
}
