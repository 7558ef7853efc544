/*
 * Suspends until the subscription variants are known and, unless they are NONE, until the
 * subscription state reaches Unavailable; the two waits run one after the other.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionVariants
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

class WizardViewModelPrepareStepClosure12(private val subscriptionViewModel: WizardSubscriptionViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(viewScope: CoroutineScope) {
        // Null emissions are skipped, so the step stays suspended until variants hold a real
        // value.
        val subscriptionVariants = subscriptionViewModel.variants.first {
            it != null
        }
        // Only wait for the subscription state when there are variants to offer
        if (subscriptionVariants != WizardSubscriptionVariants.NONE) {
            // Other states are ignored; if the flow completes without an Unavailable emission,
            // first throws NoSuchElementException.
            subscriptionViewModel.subscriptionState.first {
                it is SubscriptionState.Unavailable
            }
        }
    }
}
