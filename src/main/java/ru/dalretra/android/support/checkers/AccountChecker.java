package ru.dalretra.android.support.checkers;

import ru.dalretra.android.R;
import ru.dalretra.android.tableobjects.Account;

/**
 * An account is saved only with a title (the debt account has none of its own) and a currency.
 */
public class AccountChecker extends AbstractChecker<Account> {
    @Override
    public void validate(Account account) throws CheckFailed {
        if (!account.isOfType("debt") && (account.title == null || account.title.trim().length() == 0))
            throw new CheckFailed(R.string.editAccount_enterTitle, R.id.text_label, true);
        if (account.instrument == null || account.instrument <= 0)
            throw new CheckFailed(R.string.editAccount_currency, null, true);
    }
}
