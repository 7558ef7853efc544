/*
 * Selects the clicked operation through the interactor and passes the list it returns to the view
 * model as a state update, so the screen shows the new selection.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.LinkTransactionUpdate

internal class LinkTransactionViewModelOnOperationClickClosure(
	private val viewModel: LinkTransactionViewModel,
	private val operationId: String
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val operations = viewModel.interactor.selectOperation(operationId)
		viewModel.updateState(LinkTransactionUpdate(operations, viewModel, 0))
	}

}
