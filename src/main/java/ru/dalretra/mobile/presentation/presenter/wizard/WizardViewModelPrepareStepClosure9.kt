/*
 * Suspend block that lets a wizard step's preparation continue only once the setup view model's
 * state flow holds a non-null value.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel

internal class WizardViewModelPrepareStepClosure9(
    private val viewModel: WizardSetupViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Returns on the first non-null value; a flow that stays null keeps the caller suspended until
     * cancellation.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the setup screen has published any state.
        viewModel.state.first { state -> state != null }
    }
}
