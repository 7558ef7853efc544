/*
 * Stores the given presenter provider in the fragment's presenterProvider field, replacing any
 * earlier value.
 */
package app.binding;

import ru.dalretra.android.presentation.view.accountdetails.AccountDetailsFragment;

public abstract class AccountDetailsBinder {
    public static void bindAccount(AccountDetailsFragment target, javax.inject.Provider presenterProvider) {
        target.presenterProvider = presenterProvider;
    }
}
