/*
 * Declares the work an SMS list interactor offers: fetching parsed SMS results asynchronously as a
 * Single, starting and stopping parsing by date or single SMS, and reporting counts and change
 * state.
 */
package ru.dalretra.android.viper.modules.smslist

import android.content.Context

import io.reactivex.Single

import java.util.ArrayList
import java.util.Date

import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService

interface SmsListInteractorInput {
    /**
     * Both parameters have defaults, so fetchSms() alone is valid, with afterSms null and limit
     * 100.
     */
    fun fetchSms(afterSms: SMS? = null,
                 limit: Int = 100): Single<ArrayList<ParseSmsService.ParsingResult>>

    fun getLastAddedTransactionsCount(): Int

    fun reset()

    fun parseSms(fromDate: Date)

    fun parseSms(sms: SMS)

    fun parseAccounts()

    fun stopParsing()

    fun isDataChanged(): Boolean

    fun sendSmsToDevelopers(context: Context, sms: SMS)

    fun getAddedAccount(accId: String): Account?
}
