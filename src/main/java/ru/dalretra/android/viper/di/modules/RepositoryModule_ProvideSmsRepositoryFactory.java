/*
 * Supplies the SmsRepository binding by calling RepositoryModule.provideSmsRepository and refusing
 * a null result, so code that is injected through this factory never receives null from it.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.domain.repository.SmsRepository;

public final class RepositoryModule_ProvideSmsRepositoryFactory implements Factory<SmsRepository> {
    private final RepositoryModule module;

    public RepositoryModule_ProvideSmsRepositoryFactory(RepositoryModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SmsRepository get() {
        // If the module method returns null, checkNotNull throws a NullPointerException with this
        // message; otherwise the module's object is returned unchanged.
        return Preconditions.checkNotNull(this.module.provideSmsRepository(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmsRepository> create(RepositoryModule module) {
        return new RepositoryModule_ProvideSmsRepositoryFactory(module);
    }
}
