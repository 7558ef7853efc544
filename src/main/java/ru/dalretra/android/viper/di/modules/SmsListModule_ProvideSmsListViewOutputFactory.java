/*
 * Exposes an SmsListPresenter as the SmsListViewOutput binding. get resolves a presenter from
 * presenterProvider, passes it to SmsListModule.provideSmsListViewOutput and checks that the
 * result is non-null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;
import ru.dalretra.android.viper.modules.smslist.SmsListViewOutput;

public final class SmsListModule_ProvideSmsListViewOutputFactory implements Factory<SmsListViewOutput> {
    private final SmsListModule module;
    private final Provider<SmsListPresenter> presenterProvider;

    public SmsListModule_ProvideSmsListViewOutputFactory(SmsListModule module, Provider<SmsListPresenter> presenterProvider) {
        assert module != null;
        this.module = module;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public SmsListViewOutput get() {
        // The presenter comes from presenterProvider on every call. Whether this view output and
        // other bindings that take a presenter see the same object depends entirely on that
        // provider.
        return Preconditions.checkNotNull(this.module.provideSmsListViewOutput(this.presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsListViewOutput> create(SmsListModule module, Provider<SmsListPresenter> presenterProvider) {
        return new SmsListModule_ProvideSmsListViewOutputFactory(module, presenterProvider);
    }
}
