/*
 * Supplies an AccountDetailsPresenter. get() takes an AccountDetailsInteractor2 from the stored
 * provider and passes it to module.createPresenter; a null result is turned into a
 * NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsInteractor2;
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter;

public final class AccountDetailsPresenterFactory implements Provider {
  private final AccountDetailsModule module;

  private final Provider interactorProvider;

  public AccountDetailsPresenterFactory(AccountDetailsModule module,
      Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static AccountDetailsPresenterFactory create(AccountDetailsModule module,
      Provider interactorProvider) {
    return new AccountDetailsPresenterFactory(module, interactorProvider);
  }

  public static AccountDetailsPresenter provideAccountDetailsPresenter(
      AccountDetailsModule module, AccountDetailsInteractor2 interactor) {
    // A null from createPresenter is rejected here, so consumers never receive a null presenter
    // from this factory.
    return Preconditions.checkNotNullFromProvides(module.createPresenter(interactor));
  }

  @Override
  public AccountDetailsPresenter get() {
    // The interactor is fetched anew on each get(). A provider of another type throws
    // ClassCastException at this cast.
    return provideAccountDetailsPresenter(module, (AccountDetailsInteractor2) interactorProvider.get());
  }
}
