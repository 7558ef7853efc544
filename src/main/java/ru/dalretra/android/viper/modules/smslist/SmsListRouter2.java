/*
 * Router contract that opens account details from AccountEditFragment arguments.
 */
package ru.dalretra.android.viper.modules.smslist;

import ru.dalretra.android.fragments.AccountEditFragment;

public interface SmsListRouter2 {

    public void showDetails(AccountEditFragment.AccountFragmentArgs accountFragmentArgs);
}
