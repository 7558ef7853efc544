/*
 * Suspend block that awaits an operation returning a nullable string and reports that result to
 * the view model as an ActionOperationResult tagged with operationType.
 */
package ru.dalretra.mobile.presentation.presenter.category

import kotlinx.coroutines.CoroutineScope
import unnamed.ActionOperationResult

internal class CategoryDetailsViewModelPerformOperationClosure(
    private val operation: suspend () -> String?,
    private val viewModel: CategoryDetailsViewModel,
    private val operationType: CategoryDetailsViewState.OperationType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the operation throws, no result action is sent.
        val errorMessage = operation()
        viewModel.sendAction(ActionOperationResult(viewModel, operationType, errorMessage, 13))
    }
}
