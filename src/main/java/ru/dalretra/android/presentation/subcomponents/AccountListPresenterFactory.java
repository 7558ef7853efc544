/*
 * Supplies an AccountListPresenter. Each get() call pulls an interactor from the stored provider,
 * casts it, and passes it with the stored AccountListSubcomponent to provideAccountListPresenter.
 * That method delegates to component.createAccountListPresenter and rejects null. No instance is
 * cached here.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor;
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter;

public final class AccountListPresenterFactory implements PresenterProvider {
    /**
     * Both references are kept as given; neither is null-checked here.
     */
    public AccountListPresenterFactory(AccountListSubcomponent component,
        PresenterProvider interactorProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
    }

    /**
     * The provider must yield AccountListInteractor, or the cast throws ClassCastException.
     */
    @Override
    public AccountListPresenter get() {
        return provideAccountListPresenter(
            component, (AccountListInteractor) interactorProvider.get());
    }

    private final AccountListSubcomponent component;
    private final PresenterProvider interactorProvider;

    /**
     * Equivalent to the constructor; each call returns a fresh factory.
     */
    public static AccountListPresenterFactory create(AccountListSubcomponent component,
        PresenterProvider interactorProvider) {
        return new AccountListPresenterFactory(component, interactorProvider);
    }

    /**
     * The result of component.createAccountListPresenter is checked with Preconditions.checkNotNullFromProvides.
     */
    public static AccountListPresenter provideAccountListPresenter(
        AccountListSubcomponent component, AccountListInteractor interactor) {
        // A null result throws NullPointerException; the interactor argument itself is not
        // checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createAccountListPresenter(interactor));
    }
}
