/*
 * Routes each screen event to the fragment. Buy, lifetime-option and item-selection events go to
 * the view model, while a link event opens its URL through the fragment.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

internal class WizardSubscriptionFragmentOnCreateViewViewClosure1x1x1x1(
    private val fragment: WizardSubscriptionFragment
) : (WizardSubscriptionEvent) -> Unit {
    override fun invoke(event: WizardSubscriptionEvent) {
        when (event) {
            is WizardSubscriptionEvent.BuyClicked -> fragment.viewModel.onBuyClicked()
            is WizardSubscriptionEvent.OpenLink -> fragment.openUrl(event.url)
            is WizardSubscriptionEvent.ShowLifetimeOption -> fragment.viewModel.onShowLifetimeOptionClicked()
            is WizardSubscriptionEvent.SelectItem -> fragment.viewModel.selectItem(event.item)
        }
    }
}
