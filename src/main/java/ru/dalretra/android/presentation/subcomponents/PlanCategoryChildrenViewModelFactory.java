/*
 * Yields a PlanCategoryChildrenViewModel. get() reads a PlanCategorySummaryProvider from
 * interactorProvider and a LocalizedStrings from routerProvider. The static provide method passes
 * both to module.providePlanCategoryChildrenViewModel and rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategorySummaryProvider;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryChildrenViewModel;

public final class PlanCategoryChildrenViewModelFactory implements Provider {
  private final PlanCategoryModule module;

  private final Provider interactorProvider;

  /**
   * Supplies the LocalizedStrings argument; get() casts whatever this provider returns to that
   * type.
   */
  private final Provider routerProvider;

  public PlanCategoryChildrenViewModelFactory(PlanCategoryModule module,
      Provider interactorProvider, Provider routerProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.routerProvider = routerProvider;
  }

  public static PlanCategoryChildrenViewModelFactory create(PlanCategoryModule module,
      Provider interactorProvider, Provider routerProvider) {
    return new PlanCategoryChildrenViewModelFactory(module, interactorProvider, routerProvider);
  }

  public static PlanCategoryChildrenViewModel provideChildrenViewModel(
      PlanCategoryModule module, PlanCategorySummaryProvider second, LocalizedStrings localizedStrings) {
    // A null view model from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.providePlanCategoryChildrenViewModel(second, localizedStrings));
  }

  @Override
  public PlanCategoryChildrenViewModel get() {
    // Both providers are queried on every call, interactorProvider first. A value of the wrong
    // type throws ClassCastException before the module is called.
    return provideChildrenViewModel(module, (PlanCategorySummaryProvider) interactorProvider.get(), (LocalizedStrings) routerProvider.get());
  }
}
