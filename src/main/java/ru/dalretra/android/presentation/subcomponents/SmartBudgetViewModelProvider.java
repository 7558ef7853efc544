package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource;
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetActions;

/**
 * Supplies SmartBudgetActions from the module and one provider of a SmartBudgetDataSource. Each
 * get() builds through the module again; this class holds no instance.
 */
public final class SmartBudgetViewModelProvider implements dc.a_2 {
  private final SmartBudgetModule module;

  private final dc.a_2 interactorProvider;

  public SmartBudgetViewModelProvider(
          SmartBudgetModule module, dc.a_2 interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static SmartBudgetViewModelProvider create(
      SmartBudgetModule module, 
      dc.a_2 interactorProvider) {
    return new SmartBudgetViewModelProvider(module, interactorProvider);
  }
  
  public static SmartBudgetActions provideViewModel(SmartBudgetModule module, SmartBudgetDataSource interactor) {
    return gb.c_2.d(module.createViewModel(interactor));
  }
  
  @Override
  public SmartBudgetActions get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource) interactorProvider.get()
    );
  }
}
