/*
 * Produces a SmartBudgetActions by resolving a SmartBudgetDataSource from interactorProvider and
 * passing it to SmartBudgetSettingsModule.createSmartBudgetSettingsPresenter. The stored
 * references come from create or the constructor. Each get() repeats the resolution and the module
 * call without caching.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource;
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetActions;

public final class SmartBudgetViewModelProvider implements javax.inject.Provider {
  private final SmartBudgetSettingsModule module;

  private final javax.inject.Provider interactorProvider;

  public SmartBudgetViewModelProvider(
          SmartBudgetSettingsModule module, javax.inject.Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static SmartBudgetViewModelProvider create(
      SmartBudgetSettingsModule module, 
      javax.inject.Provider interactorProvider) {
    return new SmartBudgetViewModelProvider(module, interactorProvider);
  }
  
  public static SmartBudgetActions provideViewModel(SmartBudgetSettingsModule module, SmartBudgetDataSource interactor) {
    // A null from createSmartBudgetSettingsPresenter is reported as a NullPointerException and is
    // never returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createSmartBudgetSettingsPresenter(interactor));
  }
  
  @Override
  public SmartBudgetActions get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource) interactorProvider.get()
    );
  }
}
