/*
 * Click handler for one product option: it reports the choice as a SelectProduct event, then
 * records the product's title and caption in the shared atomic references.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionItem

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x2(
    private val onNavigationEvent: (WizardSubscriptionEvent) -> Unit,
    private val product: WizardSubscriptionItem,
    private val buttonTitle: AtomicReference<String?>,
    private val buttonCaption: AtomicReference<String?>
) : Function0<Unit> {
    override operator fun invoke() {
        onNavigationEvent(WizardSubscriptionEvent.SelectProduct(product))
        // The references change after the event is sent, so anything that reads them synchronously
        // inside the event handler still sees the previous title and caption.
        buttonTitle.set(product.title)
        buttonCaption.set(product.caption)
    }
}
