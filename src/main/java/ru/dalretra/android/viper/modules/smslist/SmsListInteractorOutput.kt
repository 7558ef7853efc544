/*
 * Declares callbacks for reporting back: a parse result that may be null, an SMS arrival, and a
 * result needing an account choice through a dialog listener.
 */
package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.fragments.PluginAccountsDialogFragment
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.zenplugin.AccountParser

interface SmsListInteractorOutput {

    fun didParseSms(result: ParseSmsService.ParsingResult?)

    fun didReceiveSms()

    fun handleSms(result: ParseSmsService.ParsingResult,
                  account: AccountParser.AccountData,
                  listener: PluginAccountsDialogFragment.OnDialogResponseListener)
}
