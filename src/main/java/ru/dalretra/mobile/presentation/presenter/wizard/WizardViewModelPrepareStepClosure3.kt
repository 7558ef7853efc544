/*
 * Suspends until pollState emits its first non-null value of any kind, whether answered or not,
 * then returns without using it.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel

class WizardViewModelPrepareStepClosure3(private val pollViewModel: WizardPollViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(viewScope: CoroutineScope) {
        pollViewModel.pollState.first {
            it != null
        }
    }
}
