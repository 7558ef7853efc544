/*
 * Declares a single inject method whose one argument is a SmartBudgetDetailFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetDetailFragment;

public interface SmartBudgetDetailInjector {
  void inject(SmartBudgetDetailFragment smartBudgetDetailFragment);
}
