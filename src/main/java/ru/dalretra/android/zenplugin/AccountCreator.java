/*
 * Creates an account from a prefilled description and reports selection, save or skip through the
 * listener.
 */
package ru.dalretra.android.zenplugin;

import ru.dalretra.android.fragments.LinkOrCreateAccountFragment;

public interface AccountCreator {
    void createAccount(final AccountResolver.ResolvedAccount acc, final LinkOrCreateAccountFragment.AccountSelectionListener completion) throws InterruptedException;
}
