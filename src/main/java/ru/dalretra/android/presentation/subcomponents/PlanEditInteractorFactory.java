/*
 * Supplies a PlanEditInteractor through a PlanEditModule. Each get() call reads the model,
 * settings and context providers in that order and casts them to Repository, EventBus and
 * CoroutineContext. It passes them to providePlanEditInteractor, which calls the module and
 * rejects null. No instance is kept between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanEditInteractor;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanEditInteractorFactory implements PresenterProvider {
    /**
     * Stored as given; a null provider fails with NullPointerException only at the first get().
     */
    public PlanEditInteractorFactory(PlanEditModule module, PresenterProvider modelProvider,
        PresenterProvider settingsProvider, PresenterProvider contextProvider) {

        this.module = module;
        this.modelProvider = modelProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public PlanEditInteractor get() {
        // settingsProvider must yield an EventBus; a mismatched type throws ClassCastException and
        // leaves contextProvider unread.
        return providePlanEditInteractor(
            module,
            (Repository) modelProvider.get(),
            (EventBus) settingsProvider.get(),
            (CoroutineContext) contextProvider.get());
    }

    private final PlanEditModule module;
    private final PresenterProvider modelProvider;
    private final PresenterProvider settingsProvider;
    private final PresenterProvider contextProvider;

    public static PlanEditInteractorFactory create(PlanEditModule module,
        PresenterProvider modelProvider, PresenterProvider settingsProvider,
        PresenterProvider contextProvider) {
        return new PlanEditInteractorFactory(
            module, modelProvider, settingsProvider, contextProvider);
    }

    /**
     * The work is delegated to module.providePlanCategoryEditInteractor. Its result is checked
     * with Preconditions.checkNotNullFromProvides.
     */
    public static PlanEditInteractor providePlanEditInteractor(PlanEditModule module, Repository model,
        EventBus settings, CoroutineContext context) {

        // A null interactor throws NullPointerException; the arguments themselves pass through
        // unchecked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            module.providePlanCategoryEditInteractor(model, settings, context));
    }
}
