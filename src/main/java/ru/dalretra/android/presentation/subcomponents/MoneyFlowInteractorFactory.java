/*
 * Supplies a MoneyFlowLoader from a MoneyFlowSubcomponent and three providers. Each get() call
 * reads the model, preferences and context providers in that order and casts them to Repository,
 * ReportPreferences and CoroutineContext. It hands them to provideMoneyFlowInteractor, which
 * delegates to component.createMoneyFlowInteractor and rejects null. No result is cached, so
 * repeated get() calls invoke the subcomponent again.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowLoader;
import ru.dalretra.mobile.domain.model.Repository;

public final class MoneyFlowInteractorFactory implements PresenterProvider {
    /**
     * References are stored as given; null providers are not detected until get() runs.
     */
    public MoneyFlowInteractorFactory(MoneyFlowSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider preferencesProvider,
        PresenterProvider contextProvider) {

        this.component = component;
        this.modelProvider = modelProvider;
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public MoneyFlowLoader get() {
        // Argument evaluation runs left to right, so a failed cast or a provider exception stops
        // the remaining providers from being read.
        return provideMoneyFlowInteractor(
            component,
            (Repository) modelProvider.get(),
            (ReportPreferences) preferencesProvider.get(),
            (CoroutineContext) contextProvider.get());
    }

    private final MoneyFlowSubcomponent component;
    private final PresenterProvider modelProvider;
    private final PresenterProvider preferencesProvider;
    private final PresenterProvider contextProvider;

    public static MoneyFlowInteractorFactory create(MoneyFlowSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider preferencesProvider,
        PresenterProvider contextProvider) {
        return new MoneyFlowInteractorFactory(
            component, modelProvider, preferencesProvider, contextProvider);
    }

    /**
     * The result of component.createMoneyFlowInteractor is checked with Preconditions.checkNotNullFromProvides.
     */
    public static MoneyFlowLoader provideMoneyFlowInteractor(MoneyFlowSubcomponent component,
        Repository model, ReportPreferences preferences, CoroutineContext context) {
        // A null loader from the subcomponent throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createMoneyFlowInteractor(model, preferences, context));
    }
}
