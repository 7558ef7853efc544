/*
 * Delegate told when SMS parsing is enabled for an account, when a result needs an account
 * resolved through the given selection listener, and when parsing finishes for a result.
 */
package ru.dalretra.android.viper.modules.smslist;

import ru.dalretra.android.fragments.LinkOrCreateAccountFragment;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.viper.domain.ParseSmsService;
import ru.dalretra.android.zenplugin.AccountResolver;

public interface SmsListDelegate {
    void onSmsParsingEnabled(Account account);

    void onParseResult(ParseSmsService.ParsingResult parsingResult, AccountResolver.ResolvedAccount resolvedAccount, LinkOrCreateAccountFragment.AccountSelectionListener accountSelectionListener);

    void onParsingCompleted(ParseSmsService.ParsingResult parsingResult);
}
