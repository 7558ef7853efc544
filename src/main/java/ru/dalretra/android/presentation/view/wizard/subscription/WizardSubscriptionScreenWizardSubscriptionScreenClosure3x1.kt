/*
 * Draws the subscription wizard body for one captured state: a Subscription state gets the product
 * option list, a Free state gets the fallback screen, and any other state draws nothing. Values
 * captured from the enclosing screen pass through unchanged, including onNavigationEvent, so both
 * children report user actions through the same callback. The enclosing dirty mask is re-packed
 * into each child's change mask.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState

/**
 * Fields mirror the enclosing screen's parameters; dirty is that screen's change mask, 3 bits per
 * parameter, read only to build the children's masks.
 */
internal class WizardSubscriptionScreenWizardSubscriptionScreenClosure3x1(
    private val state: SubscriptionState,
    private val selectedProduct: Int,
    private val isLoading: Boolean,
    private val title: String,
    private val termsAndPrivacyText: AnnotatedString,
    private val topPadding: Dp,
    private val scrollToSelected: Boolean,
    private val onNavigationEvent: (SubscriptionEvent) -> Unit,
    private val dirty: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: reuse the previous group.
        if (changed and 0xb == 2 && composer.s()) {
            composer.z()
            return
        }
        // Uses the same condition as the closing call at the end, so the two guards must change
        // together.
        if (ComposerKt.I()) {
            ComposerKt.T(-225167374, changed, -1, "ru.dalretra.android.presentation.view.wizard.subscription.WizardSubscriptionScreen.<anonymous>.<anonymous> (WizardSubscriptionScreen.kt:81)")
        }
        when (state) {
            is SubscriptionState.Subscription -> {
                // Every forwarded slot moves down one 3-bit position, e.g. dirty = 0x80 becomes
                // 0x10 after shr 3, survives the 0x70 mask, and gives changed = 0x18.
                composer.e(-1590339156)
                // Forwards the matching parameter bits of the enclosing composable's dirty mask.
                WizardSubscriptionOptions(
                    subscription = state,
                    selectedProduct = selectedProduct,
                    isLoading = isLoading,
                    title = title,
                    termsAndPrivacyText = termsAndPrivacyText,
                    topPadding = topPadding,
                    scrollToSelected = scrollToSelected,
                    onNavigationEvent = onNavigationEvent,
                    composer = composer,
                    changed = 8 or ((dirty shr 3) and 0x70) or ((dirty shr 3) and 0x380) or ((dirty shr 3) and 0x1c00) or ((dirty shr 3) and 0xe000) or ((dirty shr 3) and 0x70000) or ((dirty shr 3) and 0x380000) or ((dirty shr 3) and 0x1c00000),
                    defaults = 0
                )
                composer.N()
            }
            is SubscriptionState.Free -> {
                composer.e(-1590338599)
                // Only two slots are forwarded: dirty bits 18-20 land at 4-6 and bits 25-27 at
                // 7-9, so dirty = 0x80000 gives changed = 0x18.
                WizardSubscriptionFallbackScreen(
                    review = state,
                    topPadding = topPadding,
                    onNavigationEvent = onNavigationEvent,
                    composer = composer,
                    changed = 8 or ((dirty shr 15) and 0x70) or ((dirty shr 18) and 0x380),
                    defaults = 0
                )
                composer.N()
            }
            else -> {
                // Other states still go through the paired calls with their own key but draw no
                // content.
                composer.e(-1590338369)
                composer.N()
            }
        }
        if (ComposerKt.I()) {
            ComposerKt.S()
        }
    }
}
