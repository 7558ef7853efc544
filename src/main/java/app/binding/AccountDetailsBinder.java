package app.binding;

import ru.dalretra.android.presentation.view.accountdetails.AccountDetailsFragment;

public abstract class AccountDetailsBinder {
    public static void bindAccount(AccountDetailsFragment target, dc.a_2 presenterProvider) {
        // Sets the presenter provider field directly on the fragment.
        target.presenterProvider = presenterProvider;
    }
}
