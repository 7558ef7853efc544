/*
 * Callback through which AccountParser shows an account proposal and receives the user's add, link
 * or skip choice.
 */
package ru.dalretra.android.zenplugin;

import androidx.annotation.NonNull;

import ru.dalretra.android.fragments.PluginAccountsDialogFragment;

public interface AccountParserInteractor {
    void handleAccount(@NonNull AccountParser.AccountData account, @NonNull PluginAccountsDialogFragment.OnDialogResponseListener listener) throws Exception;
}
