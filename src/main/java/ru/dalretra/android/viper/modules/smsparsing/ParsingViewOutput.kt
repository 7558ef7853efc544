/*
 * Declares account-dialog actions a view reports: link an account by id, create one, skip, send an
 * SMS, or tap the background.
 */
package ru.dalretra.android.viper.modules.smsparsing

import android.content.Context

import ru.dalretra.android.tableobjects.SMS

interface ParsingViewOutput {
    fun connectWithAccount(accId: String)

    fun createNewAccount()

    fun skipAccount()

    fun sendMessageToDevelopers(context: Context, sms: SMS)

    fun onBackgroundClick()
}
