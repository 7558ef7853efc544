/*
 * Declares one inject method that takes an AccountListAdapter as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter;

public interface AccountListAdapterInjector {
  void inject(AccountListAdapter target);
}
