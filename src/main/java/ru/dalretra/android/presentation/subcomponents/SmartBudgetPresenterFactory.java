/*
 * Supplies a SmartBudgetPresenter2. Each get() call takes an interactor from interactorProvider,
 * casts it to SmartBudgetInteractor2, and passes it with the stored SmartBudgetSubcomponent to
 * provideSmartBudgetPresenter. That method delegates to component.createSmartBudgetPresenter and
 * rejects null. No presenter is cached here.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractor2;
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetPresenter2;

public final class SmartBudgetPresenterFactory implements PresenterProvider {
    public SmartBudgetPresenterFactory(SmartBudgetSubcomponent component,
        PresenterProvider interactorProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public SmartBudgetPresenter2 get() {
        // A value of any other type throws ClassCastException before the subcomponent is reached.
        return provideSmartBudgetPresenter(
            component, (SmartBudgetInteractor2) interactorProvider.get());
    }

    private final SmartBudgetSubcomponent component;
    private final PresenterProvider interactorProvider;

    public static SmartBudgetPresenterFactory create(SmartBudgetSubcomponent component,
        PresenterProvider interactorProvider) {
        return new SmartBudgetPresenterFactory(component, interactorProvider);
    }

    /**
     * The result of component.createSmartBudgetPresenter is checked with Preconditions.checkNotNullFromProvides.
     */
    public static SmartBudgetPresenter2 provideSmartBudgetPresenter(SmartBudgetSubcomponent component,
        SmartBudgetInteractor2 interactor) {
        // A null presenter throws NullPointerException; the interactor is passed through
        // unchecked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createSmartBudgetPresenter(interactor));
    }
}
