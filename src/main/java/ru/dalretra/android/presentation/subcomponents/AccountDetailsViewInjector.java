/*
 * Declares one inject method that takes an AccountDetailsFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.accountdetails.AccountDetailsFragment;

public interface AccountDetailsViewInjector {
  void inject(AccountDetailsFragment target);
}
