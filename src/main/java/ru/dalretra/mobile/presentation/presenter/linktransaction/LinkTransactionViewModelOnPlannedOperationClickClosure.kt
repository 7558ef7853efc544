/*
 * Selects the clicked planned operation through the interactor and passes the returned
 * planned-operation list to the view model as a state update for the screen.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.LinkTransactionUpdate

internal class LinkTransactionViewModelOnPlannedOperationClickClosure(
	private val viewModel: LinkTransactionViewModel,
	private val operationId: String
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val plannedOperations = viewModel.interactor.selectPlannedOperation(operationId)
		viewModel.updateState(LinkTransactionUpdate(plannedOperations, viewModel, 1))
	}

}
