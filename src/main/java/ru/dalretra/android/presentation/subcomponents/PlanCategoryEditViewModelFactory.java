/*
 * Supplies a PlanCategoryEditViewModel through a PlanEditModule rather than a subcomponent. Each
 * get() call reads interactorProvider and then presenterProvider and casts their results. It
 * passes them to providePlanCategoryEditViewModel, which returns the module's view model after a
 * null check. Nothing is cached, so each call asks the module again.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanEditInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.edit.PlanCategoryEditViewModel;

public final class PlanCategoryEditViewModelFactory implements PresenterProvider {
    public PlanCategoryEditViewModelFactory(PlanEditModule module,
        PresenterProvider interactorProvider, PresenterProvider presenterProvider) {

        this.module = module;
        this.interactorProvider = interactorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public PlanCategoryEditViewModel get() {
        // presenterProvider must yield a LocalizedStrings and interactorProvider a
        // PlanEditInteractor; any other type throws ClassCastException before the module is
        // called.
        return providePlanCategoryEditViewModel(
            module,
            (PlanEditInteractor) interactorProvider.get(),
            (LocalizedStrings) presenterProvider.get());
    }

    private final PlanEditModule module;
    private final PresenterProvider interactorProvider;
    private final PresenterProvider presenterProvider;

    public static PlanCategoryEditViewModelFactory create(PlanEditModule module,
        PresenterProvider interactorProvider, PresenterProvider presenterProvider) {
        return new PlanCategoryEditViewModelFactory(module, interactorProvider, presenterProvider);
    }

    /**
     * The result of module.providePlanCategoryEditViewModel is checked with
     * Preconditions.checkNotNullFromProvides.
     */
    public static PlanCategoryEditViewModel providePlanCategoryEditViewModel(PlanEditModule module,
        PlanEditInteractor interactor, LocalizedStrings presenter) {

        // A null view model throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            module.providePlanCategoryEditViewModel(interactor, presenter));
    }
}
