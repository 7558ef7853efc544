package ru.dalretra.android.viper.modules.smslist;

import androidx.fragment.app.j_2;

import dc.a_2;

/**
 * Creates a fresh SmsListRouter for each get(), bound to the fragment host from the provider.
 */
public final class SmsFragmentFactory implements a_2 {
    private final a_2 fragmentProvider;

    public SmsFragmentFactory(a_2 presenterProvider) {
        this.fragmentProvider = presenterProvider;
    }

    @Override
    public SmsListRouter get() {
        // The cast requires the provider to yield j_2; anything else fails at runtime.
        return newInstance((j_2) this.fragmentProvider.get());
    }

    public static SmsFragmentFactory create(a_2 presenterProvider) {
        return new SmsFragmentFactory(presenterProvider);
    }

    public static SmsListRouter newInstance(j_2 fragmentHost) {
        return new SmsListRouter(fragmentHost);
    }
}
