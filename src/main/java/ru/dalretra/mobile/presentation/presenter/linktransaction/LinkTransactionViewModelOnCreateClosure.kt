/*
 * Sets up the link screen for one reminder marker. It loads planned operations and operations,
 * auto-selects a candidate when it is the only one, then publishes the first state, including
 * whether a transaction can be created.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.LinkTransactionState

internal class LinkTransactionViewModelOnCreateClosure(
	private val viewModel: LinkTransactionViewModel,
	private val reminderMarkerId: String
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		var plannedOperations = viewModel.interactor.getPlannedOperations(reminderMarkerId)
		var operations = viewModel.interactor.getOperations(reminderMarkerId)
		// A lone planned operation is selected only when at least one operation exists; the list
		// the interactor returns replaces the loaded one.
		if (operations.isNotEmpty() && plannedOperations.size == 1) {
			plannedOperations = viewModel.interactor.selectPlannedOperation(plannedOperations.single().id)
		}
		if (operations.size == 1) {
			operations = viewModel.interactor.selectOperation(operations.single().id)
		}
		val canCreateTransaction = viewModel.interactor.canCreateTransaction()
		viewModel.updateState(LinkTransactionState(plannedOperations, operations, canCreateTransaction, viewModel, 2))
	}

}
