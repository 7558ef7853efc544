/*
 * Exposes an SmsListInteractor as the SmsListInteractorInput binding. Each get first takes an
 * interactor from interactorProvider, then passes it to
 * SmsListModule.provideSmsListInteractorInput, and rejects a null return.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractorInput;

public final class SmsListModule_ProvideSmsListInteractorInputFactory implements Factory<SmsListInteractorInput> {
    private final SmsListModule module;
    private final Provider<SmsListInteractor> interactorProvider;

    public SmsListModule_ProvideSmsListInteractorInputFactory(SmsListModule module, Provider<SmsListInteractor> interactorProvider) {
        assert module != null;
        this.module = module;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public SmsListInteractorInput get() {
        // The provider is queried inside get rather than in the constructor, so the interactor is
        // resolved on every call with whatever sharing interactorProvider gives. A null result
        // from the module throws a NullPointerException with the message shown.
        return Preconditions.checkNotNull(this.module.provideSmsListInteractorInput(this.interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsListInteractorInput> create(SmsListModule module, Provider<SmsListInteractor> interactorProvider) {
        return new SmsListModule_ProvideSmsListInteractorInputFactory(module, interactorProvider);
    }
}
