/*
 * Receives nullable variants from a flow, hands the first non-null value to the fragment, then
 * cancels the given scope so that collection ends.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionVariants

internal class VariantCollector(
    private val fragment: WizardSubscriptionFragment,
    private val scope: CoroutineScope
) : FlowCollector<WizardSubscriptionVariants?> {
    override suspend fun emit(value: WizardSubscriptionVariants?) {
        // Null emissions are skipped, so the scope stays active until a real value arrives.
        if (value != null) {
            fragment.setVariants(value)

            // Stop collecting once a variant has been received
            scope.cancel()
        }
    }
}
