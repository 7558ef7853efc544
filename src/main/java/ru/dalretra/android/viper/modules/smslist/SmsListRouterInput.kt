/*
 * Declares one navigation call, taking account-edit fragment arguments.
 */
package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.fragments.AccountEditFragment

interface SmsListRouterInput {
    fun showDetails(event: AccountEditFragment.AccountFragmentArgs)
}
