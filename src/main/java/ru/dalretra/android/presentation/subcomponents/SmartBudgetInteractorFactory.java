/*
 * Supplies a SmartBudgetInteractor2 from a SmartBudgetSubcomponent and five providers. Each get()
 * call reads the providers in argument order and casts the results to Repository,
 * ReportPreferences, CoroutineContext, EventBus and Preferences. It passes them to
 * provideSmartBudgetInteractor, which forwards them to component.createSmartBudgetInteractor and
 * rejects a null result. Nothing is cached between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class SmartBudgetInteractorFactory implements PresenterProvider {
    /**
     * Parameter order matters: preferencesProvider must give a ReportPreferences and
     * preferencesProvider2 a Preferences, and the constructor checks neither, so swapping them
     * fails only at the casts in get().
     */
    public SmartBudgetInteractorFactory(SmartBudgetSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider preferencesProvider,
        PresenterProvider contextProvider, PresenterProvider settingsProvider,
        PresenterProvider preferencesProvider2) {

        this.component = component;
        this.modelProvider = modelProvider;
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.preferencesProvider2 = preferencesProvider2;
    }

    @Override
    public SmartBudgetInteractor2 get() {
        // Providers are read left to right, so contextProvider is read before settingsProvider,
        // and a ClassCastException or provider failure stops the later ones.
        return provideSmartBudgetInteractor(
            component,
            (Repository) modelProvider.get(),
            (ReportPreferences) preferencesProvider.get(),
            (CoroutineContext) contextProvider.get(),
            (EventBus) settingsProvider.get(),
            (Preferences) preferencesProvider2.get());
    }

    private final SmartBudgetSubcomponent component;
    private final PresenterProvider modelProvider;
    private final PresenterProvider preferencesProvider;
    private final PresenterProvider contextProvider;
    private final PresenterProvider settingsProvider;
    private final PresenterProvider preferencesProvider2;

    public static SmartBudgetInteractorFactory create(SmartBudgetSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider preferencesProvider,
        PresenterProvider contextProvider, PresenterProvider settingsProvider,
        PresenterProvider preferencesProvider2) {
        // Returns a new factory on each call, with the arguments in constructor order.
        return new SmartBudgetInteractorFactory(
            component,
            modelProvider,
            preferencesProvider,
            contextProvider,
            settingsProvider,
            preferencesProvider2);
    }

    /**
     * Arguments reach component.createSmartBudgetInteractor in the order received. The result is
     * checked with Preconditions.checkNotNullFromProvides.
     */
    public static SmartBudgetInteractor2 provideSmartBudgetInteractor(
        SmartBudgetSubcomponent component,
        Repository model, ReportPreferences preferences, CoroutineContext context,
        EventBus settings, Preferences preferences2) {
        // A null interactor throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createSmartBudgetInteractor(model, preferences, context, settings, preferences2));
    }
}
