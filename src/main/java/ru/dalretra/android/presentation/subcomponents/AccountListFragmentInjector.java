/*
 * Declares one inject method that takes an AccountListFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.accounts.AccountListFragment;

public interface AccountListFragmentInjector {

    void inject(AccountListFragment target);
}
