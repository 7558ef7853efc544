/*
 * Loads the chosen instrument and emits it as a state update. When the interactor returns null,
 * nothing is emitted and the current state stays as it is.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.StateUpdate

internal class EditAccountViewModelOnInstrumentSelectedClosure(
    private val instrumentId: String,
    private val viewModel: EditAccountViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.loadInstrument(instrumentId)?.let { instrument ->
            viewModel.emit(StateUpdate(instrument, 9))
        }
    }
}
