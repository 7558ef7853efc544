/*
 * Provider that builds a new SmsListRouter around the FragmentActivity yielded by the wrapped
 * provider on each get. The static create and newInstance methods expose the same steps.
 */
package ru.dalretra.android.viper.modules.smslist;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Provider;

public final class SmsFragmentFactory implements Provider {
    private final Provider fragmentProvider;

    public SmsFragmentFactory(Provider presenterProvider) {
        this.fragmentProvider = presenterProvider;
    }

    @Override
    public SmsListRouter get() {
        // The cast requires the provider to yield FragmentActivity; anything else fails at runtime.
        return newInstance((FragmentActivity) this.fragmentProvider.get());
    }

    public static SmsFragmentFactory create(Provider presenterProvider) {
        return new SmsFragmentFactory(presenterProvider);
    }

    /**
     * Usable directly without a provider, for example when the activity is already at hand.
     */
    public static SmsListRouter newInstance(FragmentActivity fragmentHost) {
        return new SmsListRouter(fragmentHost);
    }
}
