/*
 * Acts as a suspending wait step that returns only once the variants flow emits a value the
 * WizardViewModelPrepareStepClosure11x1 predicate accepts.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

class WizardViewModelPrepareStepClosure11(private val subscriptionViewModel: WizardSubscriptionViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(viewScope: CoroutineScope) {
        // The matched value is discarded, and collection stops right after the first match.
        subscriptionViewModel.variants.first(WizardViewModelPrepareStepClosure11x1())
    }
}
