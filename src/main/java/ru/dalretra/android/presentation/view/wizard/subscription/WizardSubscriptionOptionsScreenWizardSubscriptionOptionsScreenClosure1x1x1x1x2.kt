/*
 * Handles a tap on a product row by sending the selection as a navigation event. It then copies
 * the product's button title and caption into atomic holders that the caller shares.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.Product

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x2(
    private val onNavigationEvent: (SubscriptionEvent) -> Unit,
    private val product: Product,
    private val buttonTitle: AtomicReference<String?>,
    private val buttonCaption: AtomicReference<String?>
) : () -> Unit {
    override operator fun invoke() {
        onProductClick()
    }
    
    fun onProductClick() {
        onNavigationEvent(SubscriptionEvent.OnProductSelect(product))
        // Either value may be null, and a null is stored as it is.
        buttonTitle.set(product.buttonTitle)
        buttonCaption.set(product.buttonCaption)
    }
}
