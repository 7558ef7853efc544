package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetView2;

/**
 * Members injector for SmartBudgetView2.
 */
public interface SmartBudgetViewInjector {
  /**
   * Injects properties into the provided {@link SmartBudgetView2} instance.
   */
  void inject(SmartBudgetView2 smartBudgetView2);
}
