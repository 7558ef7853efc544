/*
 * Suspend block that keeps a step's preparation waiting until the SMS parsing view model exposes a
 * first non-null state.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel

internal class WizardViewModelPrepareStepClosure7(
    private val viewModel: WizardSmsParsingViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * If no non-null state ever arrives, this suspends until the calling coroutine is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the SMS parsing screen has published any state.
        viewModel.state.first { state -> state != null }
    }
}
