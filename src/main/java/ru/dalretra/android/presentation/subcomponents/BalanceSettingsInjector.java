/*
 * Declares a single inject method whose one argument is a BalanceSettingsFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.balance.BalanceSettingsFragment;

public interface BalanceSettingsInjector {
  void inject(BalanceSettingsFragment balanceSettingsFragment);
}
