package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

/**
 * Suspend block used while preparing a step; it returns only after the connection view model
 * reaches the loading state, where the step ends once accounts sync or the user skips.
 */
internal class WizardViewModelPrepareStepClosure6(
    private val viewModel: WizardConnectionViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * If Loading is never emitted this suspends until the calling scope is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the connection screen reports the loading state.
        viewModel.state.first { state -> state is WizardConnectionViewState.Loading }
    }
}
