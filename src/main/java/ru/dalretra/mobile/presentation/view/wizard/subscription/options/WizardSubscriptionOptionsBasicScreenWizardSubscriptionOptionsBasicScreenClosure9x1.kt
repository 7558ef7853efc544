/*
 * Suspend block that, when the flag is set, asks the requester to bring the selected product into
 * view.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.options

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope

internal class WizardSubscriptionOptionsBasicScreenWizardSubscriptionOptionsBasicScreenClosure9x1(
    private val scrollToSelectedProduct: Boolean,
    private val selectedProductBringIntoViewRequester: BringIntoViewRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // With the flag false nothing scrolls and the block returns at once.
        if (scrollToSelectedProduct) {
            selectedProductBringIntoViewRequester.bringIntoView()
        }
    }
}
