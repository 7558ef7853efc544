/*
 * Three constants with no fields or methods; ordinals follow declaration order.
 */
package ru.dalretra.mobile.presentation.presenter.wizardsubscription

enum class WizardSubscriptionVariants {
    NONE,
    FALLBACK_FREE,
    VISIBLE_FREE
}
