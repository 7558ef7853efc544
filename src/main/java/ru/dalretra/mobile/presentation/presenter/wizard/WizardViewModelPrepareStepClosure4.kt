/*
 * Suspends until pollState emits WizardPollState.Answered; null and all other poll states keep the
 * step waiting, so it completes only after an answered state appears.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollState
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel

class WizardViewModelPrepareStepClosure4(private val pollViewModel: WizardPollViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(viewScope: CoroutineScope) {
        pollViewModel.pollState.first {
            it is WizardPollState.Answered
        }
    }
}
