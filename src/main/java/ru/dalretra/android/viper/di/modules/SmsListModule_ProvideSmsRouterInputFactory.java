/*
 * Exposes an SmsListRouter as the SmsListRouterInput binding. Each get resolves a router from
 * routerProvider and hands it to SmsListModule.provideSmsRouterInput, which must not return null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsListRouterInput;

public final class SmsListModule_ProvideSmsRouterInputFactory implements Factory<SmsListRouterInput> {
    private final SmsListModule module;
    private final Provider<SmsListRouter> routerProvider;

    public SmsListModule_ProvideSmsRouterInputFactory(SmsListModule module, Provider<SmsListRouter> routerProvider) {
        assert module != null;
        this.module = module;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    @Override
    public SmsListRouterInput get() {
        // Resolving the router inside get means every call asks routerProvider afresh. A null from
        // provideSmsRouterInput raises a NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideSmsRouterInput(this.routerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsListRouterInput> create(SmsListModule module, Provider<SmsListRouter> routerProvider) {
        return new SmsListModule_ProvideSmsRouterInputFactory(module, routerProvider);
    }
}
