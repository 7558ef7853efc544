/*
 * Suspend block that waits for the SMS parsing view model to reach its Completed state, so a
 * step's preparation goes on only after parsing finishes.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingState
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel

internal class WizardViewModelPrepareStepClosure8(
    private val viewModel: WizardSmsParsingViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * All states before Completed are skipped; if Completed never arrives, the call suspends until
     * its coroutine is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until SMS parsing reports completion.
        viewModel.state.first { state -> state is WizardSmsParsingState.Completed }
    }
}
