/*
 * Supplies the TransactionRepository binding by delegating to
 * RepositoryModule.provideTransactionRepository and failing fast on null; create is the static
 * entry point that wraps a module instance.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.domain.repository.TransactionRepository;

public final class RepositoryModule_ProvideTransactionRepositoryFactory implements Factory<TransactionRepository> {
    private final RepositoryModule module;

    public RepositoryModule_ProvideTransactionRepositoryFactory(RepositoryModule module) {
        // The assert runs only when the JVM has assertions enabled; otherwise a null module is
        // stored and fails at the first get with a NullPointerException.
        assert module != null;
        this.module = module;
    }

    @Override
    public TransactionRepository get() {
        return Preconditions.checkNotNull(this.module.provideTransactionRepository(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TransactionRepository> create(RepositoryModule module) {
        return new RepositoryModule_ProvideTransactionRepositoryFactory(module);
    }
}
