/*
 * Builds a BankImportService from five providers: a plugin connection repository, three Scheduler
 * providers for worker, plugin and UI work, and an Android Context. The constructor and create
 * take these in one fixed order. get resolves every provider at call time and passes the values to
 * the BankImportService constructor in that same order, creating a new service on each call.
 */
package ru.dalretra.android.viper.domain;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository;

public final class BankImportService_Factory implements Factory<BankImportService> {
    private final Provider<Context> contextProvider;
    private final Provider<PluginConnectionRepository> pluginConnectionRepositoryProvider;
    /**
     * All three Scheduler providers share one type, so swapping any two in the constructor or in
     * get would still compile; only the parameter position ties each one to its role.
     */
    private final Provider<Scheduler> pluginSchedulerProvider;
    private final Provider<Scheduler> uiSchedulerProvider;
    private final Provider<Scheduler> workerSchedulerProvider;

    public BankImportService_Factory(Provider<PluginConnectionRepository> pluginConnectionRepositoryProvider, Provider<Scheduler> workerSchedulerProvider, Provider<Scheduler> pluginSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<Context> contextProvider) {
        assert pluginConnectionRepositoryProvider != null;
        this.pluginConnectionRepositoryProvider = pluginConnectionRepositoryProvider;
        assert workerSchedulerProvider != null;
        this.workerSchedulerProvider = workerSchedulerProvider;
        assert pluginSchedulerProvider != null;
        this.pluginSchedulerProvider = pluginSchedulerProvider;
        assert uiSchedulerProvider != null;
        this.uiSchedulerProvider = uiSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public BankImportService get() {
        // The argument order must match BankImportService's constructor: repository, worker
        // scheduler, plugin scheduler, UI scheduler, then context.
        return new BankImportService(this.pluginConnectionRepositoryProvider.get(), this.workerSchedulerProvider.get(), this.pluginSchedulerProvider.get(), this.uiSchedulerProvider.get(), this.contextProvider.get());
    }

    public static Factory<BankImportService> create(Provider<PluginConnectionRepository> pluginConnectionRepositoryProvider, Provider<Scheduler> workerSchedulerProvider, Provider<Scheduler> pluginSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<Context> contextProvider) {
        return new BankImportService_Factory(pluginConnectionRepositoryProvider, workerSchedulerProvider, pluginSchedulerProvider, uiSchedulerProvider, contextProvider);
    }
}
