/*
 * Builds an AccountListInteractor on demand from an AccountListSubcomponent and six providers,
 * stored by create or the constructor. Each get() call reads the six providers and casts each
 * result to the type the subcomponent expects. It then hands them to provideAccountListInteractor,
 * which forwards them to component.createAccountListInteractor and rejects a null result. Nothing
 * is cached here, so whether two get() calls yield the same interactor depends only on the
 * providers and the subcomponent.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.domain.plugin.PluginPreferences;

public final class AccountListInteractorFactory implements PresenterProvider {
    /**
     * The references are stored as given, with no null checks; a null provider fails with
     * NullPointerException only when get() later calls it.
     */
    public AccountListInteractorFactory(AccountListSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider pluginProvider,
        PresenterProvider pluginRepositoryProvider, PresenterProvider settingsProvider,
        PresenterProvider contextProvider, PresenterProvider pluginCallbackProvider) {

        this.component = component;
        this.modelProvider = modelProvider;
        this.pluginProvider = pluginProvider;
        this.pluginRepositoryProvider = pluginRepositoryProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.pluginCallbackProvider = pluginCallbackProvider;
    }

    @Override
    public AccountListInteractor get() {
        // Arguments are evaluated left to right, so the providers are called in the listed order,
        // and a ClassCastException or other failure from one means the later ones are never
        // called. Each provider must yield the type it is cast to here: settingsProvider an
        // EventBus, pluginProvider a PluginPreferences and pluginCallbackProvider a PluginBridge.
        return provideAccountListInteractor(
            component,
            (Repository) modelProvider.get(),
            (PluginPreferences) pluginProvider.get(),
            (PluginRepository) pluginRepositoryProvider.get(),
            (EventBus) settingsProvider.get(),
            (CoroutineContext) contextProvider.get(),
            (PluginBridge) pluginCallbackProvider.get());
    }

    private final AccountListSubcomponent component;
    private final PresenterProvider modelProvider;
    private final PresenterProvider pluginProvider;
    private final PresenterProvider pluginRepositoryProvider;
    private final PresenterProvider settingsProvider;
    private final PresenterProvider contextProvider;
    private final PresenterProvider pluginCallbackProvider;

    /**
     * Returns a new instance on every call, the same as calling the constructor with these
     * arguments in this order.
     */
    public static AccountListInteractorFactory create(AccountListSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider pluginProvider,
        PresenterProvider pluginRepositoryProvider, PresenterProvider settingsProvider,
        PresenterProvider contextProvider, PresenterProvider pluginCallbackProvider) {
        return new AccountListInteractorFactory(
            component,
            modelProvider,
            pluginProvider,
            pluginRepositoryProvider,
            settingsProvider,
            contextProvider,
            pluginCallbackProvider);
    }

    /**
     * Passes the arguments to component.createAccountListInteractor in the order received. The
     * result goes through Preconditions.checkNotNullFromProvides.
     */
    public static AccountListInteractor provideAccountListInteractor(
        AccountListSubcomponent component, Repository model, PluginPreferences plugin,
        PluginRepository pluginRepository, EventBus settings, CoroutineContext context,
        PluginBridge pluginCallback) {
        // A null from the subcomponent makes checkNotNullFromProvides throw NullPointerException,
        // so callers never receive null from this method; null arguments are passed through
        // unchecked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createAccountListInteractor(
                model,
                plugin,
                pluginRepository,
                settings,
                context,
                pluginCallback));
    }
}
