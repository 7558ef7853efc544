package ru.dalretra.mobile.presentation.presenter.wizard.subscription;

/**
 * Variants of the subscription step in the wizard.
 */
public enum WizardSubscriptionVariants {
    /**
     * NONE stands as its own value, separate from both free variants.
     */
    NONE,
    FALLBACK_FREE,
    VISIBLE_FREE,
}
