/*
 * Declares a single inject method whose one argument is a SmartBudgetWidgetSettingsFragment
 * instance.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetWidgetSettingsFragment;

public interface SmartBudgetWidgetSettingsInjector {
  void inject(SmartBudgetWidgetSettingsFragment smartBudgetWidgetSettingsFragment);
}
