/*
 * Declares what an SMS list screen must render: results, parse-button state, loading, messages, an
 * account dialog and a read-SMS permission request.
 */
package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.viper.base.BaseViewInput
import ru.dalretra.android.viper.domain.ParseSmsService

interface SmsListViewInput : BaseViewInput {
    fun setData(data: List<ParseSmsService.ParsingResult>)
    fun setParseButtonText(text: String)
    fun setParseButtonClickable(clickable: Boolean)
    fun showList()
    fun showInfo()
    fun showCreatedMessage()
    fun setLoading(loading: Boolean)
    /**
     * availableAccounts is nullable, so implementations must handle a dialog with no account list.
     */
    fun openDialog(isSingleSms: Boolean, title: String, result: ParseSmsService.ParsingResult, availableAccounts: List<ParsingView.AccountVO>?)
    fun closeDialog()
    fun requestReadSmsPermissions()
}
