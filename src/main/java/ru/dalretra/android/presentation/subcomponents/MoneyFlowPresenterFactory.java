/*
 * Supplies a MoneyFlowActions instance. Each get() call takes a MoneyFlowLoader from
 * interactorProvider and passes it with the stored MoneyFlowSubcomponent to
 * provideMoneyFlowPresenter. That method delegates to component.createMoneyFlowPresenter and
 * rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowLoader;
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowActions;

public final class MoneyFlowPresenterFactory implements PresenterProvider {
    public MoneyFlowPresenterFactory(MoneyFlowSubcomponent component,
        PresenterProvider interactorProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public MoneyFlowActions get() {
        // A provider value that is not a MoneyFlowLoader throws ClassCastException here, before
        // the subcomponent is called.
        return provideMoneyFlowPresenter(
            component, (MoneyFlowLoader) interactorProvider.get());
    }

    private final MoneyFlowSubcomponent component;
    private final PresenterProvider interactorProvider;

    public static MoneyFlowPresenterFactory create(MoneyFlowSubcomponent component,
        PresenterProvider interactorProvider) {
        return new MoneyFlowPresenterFactory(component, interactorProvider);
    }

    /**
     * The result of component.createMoneyFlowPresenter is checked with Preconditions.checkNotNullFromProvides.
     */
    public static MoneyFlowActions provideMoneyFlowPresenter(MoneyFlowSubcomponent component,
        MoneyFlowLoader interactor) {
        // A null presenter throws NullPointerException; the interactor argument is not checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createMoneyFlowPresenter(interactor));
    }
}
