/*
 * Declares user events the SMS list screen reports: paging, SMS and dialog clicks, permission
 * outcome, plus the inherited account-dialog events.
 */
package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.base.BaseViewOutput
import ru.dalretra.android.viper.modules.smsparsing.ParsingViewOutput

interface SmsListViewOutput : BaseViewOutput, ParsingViewOutput {

    fun loadNextSms()

    fun didClickSms(sms: SMS)

    fun didClickDialogItem(index: Int)

    fun readSmsPermissionsGranted()

    fun readSmsPermissionsRejected()
}
