/*
 * Turns a click offset inside the terms and privacy text into a link-click navigation event.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.ui.text.AnnotatedString

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x2x1(
    private val termsAndPrivacyText: AnnotatedString,
    private val onNavigationEvent: (SubscriptionEvent) -> Unit
) : (Int) -> Unit {
    override operator fun invoke(offset: Int) {
        onTermsLinkClick(offset)
    }
    
    // Opens the URL annotated at the clicked character, if any
    fun onTermsLinkClick(offset: Int) {
        // Start and end both equal the offset, so only URL-tagged ranges covering that character
        // come back. For a link spanning 10–24, a tap at 15 finds it, and if several match, the
        // first wins.
        val annotation = termsAndPrivacyText.getStringAnnotations(
            tag = "URL",
            start = offset,
            end = offset
        ).firstOrNull()
        if (annotation != null) {
            onNavigationEvent(SubscriptionEvent.OnLinkClick(annotation.item))
        }
    }
}
