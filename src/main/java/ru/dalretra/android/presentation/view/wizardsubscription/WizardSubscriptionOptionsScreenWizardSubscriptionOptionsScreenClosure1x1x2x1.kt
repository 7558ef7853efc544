/*
 * Click handler for the terms and privacy text: it finds a URL annotation at the tapped character
 * offset and sends an OpenUrl event with that annotation's value.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.ui.text.AnnotatedString

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x2x1(
    private val termsAndPrivacyText: AnnotatedString,
    private val onNavigationEvent: (WizardSubscriptionEvent) -> Unit
) : Function1<Int, Unit> {
    override operator fun invoke(it: Int) {
        // A tap outside every URL annotation sends no event, and if annotations overlap, only the
        // first one is used.
        termsAndPrivacyText.getStringAnnotations("URL", it, it).firstOrNull()?.let { annotation ->
            onNavigationEvent(WizardSubscriptionEvent.OpenUrl(annotation.item))
        }
    }
}
