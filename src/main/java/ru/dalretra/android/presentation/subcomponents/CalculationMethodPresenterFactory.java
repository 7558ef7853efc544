/*
 * Turns a CalculationMethodSource into SmartBudgetCalculationMethodActions. get() reads the
 * interactor from its provider and passes it to SmartBudgetModule.createPresenter through the
 * static provide method, which rejects null.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethodSource;
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodActions;

public final class CalculationMethodPresenterFactory implements Provider {
  private final SmartBudgetModule module;

  private final Provider interactorProvider;

  public CalculationMethodPresenterFactory(SmartBudgetModule module,
      Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static CalculationMethodPresenterFactory create(SmartBudgetModule module,
      Provider interactorProvider) {
    return new CalculationMethodPresenterFactory(module, interactorProvider);
  }

  public static SmartBudgetCalculationMethodActions provideCalculationMethodPresenter(
      SmartBudgetModule module, CalculationMethodSource interactor) {
    // Throws a NullPointerException if createPresenter yields null, rather than returning it.
    return Preconditions.checkNotNullFromProvides(module.createPresenter(interactor));
  }

  @Override
  public SmartBudgetCalculationMethodActions get() {
    // The interactor provider is consulted on every call. A value that is not a
    // CalculationMethodSource fails here with ClassCastException.
    return provideCalculationMethodPresenter(module, (CalculationMethodSource) interactorProvider.get());
  }
}
