/*
 * Supplies an AccountBalanceViewModel on demand. get() pulls an AccountBalanceInteractor2 from the
 * stored provider and passes it to the module's provideAccountBalanceViewModel, and a null result
 * becomes a NullPointerException. The static create and newInstance let callers build the factory,
 * or the view model, without an existing instance.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceInteractor2;
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalanceViewModel;

public final class AccountBalanceViewModelFactory implements PresenterProvider<AccountBalanceViewModel> {
  private final AccountBalanceModule component;

  private final PresenterProvider<AccountBalanceInteractor2> interactorProvider;

  public AccountBalanceViewModelFactory(AccountBalanceModule component,
      PresenterProvider<AccountBalanceInteractor2> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static AccountBalanceViewModelFactory create(AccountBalanceModule component,
      PresenterProvider<AccountBalanceInteractor2> interactorProvider) {
    return new AccountBalanceViewModelFactory(component, interactorProvider);
  }

  /**
   * Usable without a factory instance. The interactor is passed as is, so a null one reaches the
   * module unchanged.
   */
  public static AccountBalanceViewModel newInstance(AccountBalanceModule component, AccountBalanceInteractor2 interactor) {
    return checkNotNull(component.provideAccountBalanceViewModel(interactor));
  }

  @Override
  public AccountBalanceViewModel get() {
    return newInstance(component, interactorProvider.get());
  }
}
