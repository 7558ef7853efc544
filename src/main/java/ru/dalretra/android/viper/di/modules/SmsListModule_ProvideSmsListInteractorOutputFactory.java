/*
 * Exposes an SmsListPresenter as the SmsListInteractorOutput binding. On each get it resolves a
 * presenter from presenterProvider, lets SmsListModule.provideSmsListInteractorOutput turn it into
 * the output type, and refuses null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.smslist.SmsListInteractorOutput;
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;

public final class SmsListModule_ProvideSmsListInteractorOutputFactory implements Factory<SmsListInteractorOutput> {
    private final SmsListModule module;
    private final Provider<SmsListPresenter> presenterProvider;

    public SmsListModule_ProvideSmsListInteractorOutputFactory(SmsListModule module, Provider<SmsListPresenter> presenterProvider) {
        assert module != null;
        this.module = module;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public SmsListInteractorOutput get() {
        // The presenter is looked up at call time, not at construction, so this factory can be
        // built before any presenter exists. If the module returns null, the call throws.
        return Preconditions.checkNotNull(this.module.provideSmsListInteractorOutput(this.presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsListInteractorOutput> create(SmsListModule module, Provider<SmsListPresenter> presenterProvider) {
        return new SmsListModule_ProvideSmsListInteractorOutputFactory(module, presenterProvider);
    }
}
