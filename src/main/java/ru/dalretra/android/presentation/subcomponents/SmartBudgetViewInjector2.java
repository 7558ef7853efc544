/*
 * Declares one inject method that takes a SmartBudgetView as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetView;

public interface SmartBudgetViewInjector2 {
  void inject(SmartBudgetView target);
}
