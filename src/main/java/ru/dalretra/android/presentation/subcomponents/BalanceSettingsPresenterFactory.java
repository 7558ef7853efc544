/*
 * Supplies BalanceSettingsPresenter2: get() obtains a BalanceSettingsInteractor from
 * interactorProvider and passes it through the static provide method to the module's
 * createBalanceSettingsPresenter, which must not return null or a NullPointerException is thrown.
 * A BalanceSettingsInteractorFactory fits interactorProvider's type, so the two can be chained.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsInteractor;
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter2;

public final class BalanceSettingsPresenterFactory implements PresenterProvider<BalanceSettingsPresenter2> {
  private final BalanceSettingsModule component;

  private final PresenterProvider<BalanceSettingsInteractor> interactorProvider;

  public BalanceSettingsPresenterFactory(BalanceSettingsModule component,
      PresenterProvider<BalanceSettingsInteractor> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public BalanceSettingsPresenter2 get() {
    // A fresh interactorProvider.get() runs on every call; nothing is stored between calls.
    return provideBalanceSettingsPresenter(component, interactorProvider.get());
  }

  public static BalanceSettingsPresenterFactory create(BalanceSettingsModule component,
      PresenterProvider<BalanceSettingsInteractor> interactorProvider) {
    return new BalanceSettingsPresenterFactory(component, interactorProvider);
  }

  public static BalanceSettingsPresenter2 provideBalanceSettingsPresenter(
      BalanceSettingsModule instance, BalanceSettingsInteractor interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createBalanceSettingsPresenter(interactor));
  }
}
