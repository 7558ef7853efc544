/*
 * Brings the selected product into view through its requester, but only if scrollToSelectedProduct
 * is true.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.options

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope

internal class WizardSubscriptionOptionsWithSwitchScreenProductsClosure3x1(
    private val scrollToSelectedProduct: Boolean,
    private val selectedProductBringIntoViewRequester: BringIntoViewRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (scrollToSelectedProduct) {
            // bringIntoView suspends this block while the scroll to the product runs.
            selectedProductBringIntoViewRequester.bringIntoView()
        }
    }
}
