package ru.dalretra.mobile.presentation.presenter.wizard.connection;

import kotlin.NoWhenBranchMatchedException;

import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant;

/**
 * Maps connection-step variants to their string keys.
 */
public abstract class ConnectionStepKeys {

    /**
     * Returns the key for the given connection-step variant; empty for {@code NONE}.
     */
    public static String getStepKey(OnboardingConnectionStepVariant variant) {
        // Public entry point; the mapping lives in resolveStepKey.
        return resolveStepKey(variant);
    }

    /**
     * Keep one case per variant. A new variant without a case falls to default and throws instead
     * of returning a key.
     */
    private static String resolveStepKey(OnboardingConnectionStepVariant variant) {
        // A null variant throws NullPointerException here, before any case is checked.
        switch (variant) {
            case NONE:
                // NONE has no key, so callers get an empty string rather than null.
                return "";
            case CONNECTION_PROMPT:
                return "connect_bank_1p";
            case CHOOSE_ENTRY_METHOD:
                return "connect_bank_question";
            default:
                // Reached only by a variant with no case above.
                throw new NoWhenBranchMatchedException();
        }
    }
}
