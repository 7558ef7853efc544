/*
 * Supplies the SmsListPresenter binding directly from SmsListModule.provideSmsListPresenter, with
 * no other inputs, and throws if that method returns null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;

public final class SmsListModule_ProvideSmsListPresenterFactory implements Factory<SmsListPresenter> {
    private final SmsListModule module;

    public SmsListModule_ProvideSmsListPresenterFactory(SmsListModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SmsListPresenter get() {
        // This class keeps no cached presenter, so each get calls the module method again.
        return Preconditions.checkNotNull(this.module.provideSmsListPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsListPresenter> create(SmsListModule module) {
        return new SmsListModule_ProvideSmsListPresenterFactory(module);
    }
}
