package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.accountbalance.AccountBalanceActivity;

/**
 * Members injector for AccountBalanceActivity.
 */
public interface AccountBalanceActivityInjector {
  /**
   * Injects properties into the provided {@link AccountBalanceActivity} instance.
   */
  void inject(AccountBalanceActivity accountBalanceActivity);
}
