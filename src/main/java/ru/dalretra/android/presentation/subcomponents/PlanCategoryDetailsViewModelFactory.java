/*
 * Yields a PlanCategoryDetailsViewModel. get() reads a PlanCategoryRowFilter from
 * interactorProvider and a LocalizedStrings from routerProvider. It then calls the static provide
 * method, which delegates to module.providePlanCategoryDetailsViewModel and rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryRowFilter;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewModel;

public final class PlanCategoryDetailsViewModelFactory implements Provider {
  private final PlanCategoryModule module;

  private final Provider interactorProvider;

  /**
   * Supplies the LocalizedStrings argument; get() casts its value to that type.
   */
  private final Provider routerProvider;

  public PlanCategoryDetailsViewModelFactory(PlanCategoryModule module,
      Provider interactorProvider, Provider routerProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.routerProvider = routerProvider;
  }

  public static PlanCategoryDetailsViewModelFactory create(PlanCategoryModule module,
      Provider interactorProvider, Provider routerProvider) {
    return new PlanCategoryDetailsViewModelFactory(module, interactorProvider, routerProvider);
  }

  public static PlanCategoryDetailsViewModel providePlanCategoryDetailsViewModel(
      PlanCategoryModule module, PlanCategoryRowFilter second, LocalizedStrings localizedStrings) {
    // A null from the module is turned into a NullPointerException rather than returned.
    return Preconditions.checkNotNullFromProvides(module.providePlanCategoryDetailsViewModel(second, localizedStrings));
  }

  @Override
  public PlanCategoryDetailsViewModel get() {
    // Both providers are read on each call, interactorProvider first. A mismatched type throws
    // ClassCastException before the view model is built.
    return providePlanCategoryDetailsViewModel(module, (PlanCategoryRowFilter) interactorProvider.get(), (LocalizedStrings) routerProvider.get());
  }
}
