/*
 * Parses SMS messages for the SMS list screen and reports each result to output. Parsing runs on
 * smsScheduler and results arrive on uiScheduler. mParser is created with this class as its
 * AccountCreator, so when it cannot resolve an account, createAccount passes the choice to the UI
 * and waits for the answer. mParser and mFetchParser are replaced together by initParsers, and the
 * counters are reset with them. That happens at construction and after each batch or saved SMS,
 * once the results have been uploaded, the balances reconciled and the pending state refreshed.
 */
package ru.dalretra.android.viper.modules.smslist

import android.content.Context
import io.reactivex.disposables.Disposable
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.sms.SmsTransactionFinder
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment
import ru.dalretra.android.presentation.view.sendpluginlog.SendPluginLogActivity
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingResult
import ru.dalretra.android.zenplugin.AccountCreator
import ru.dalretra.android.zenplugin.AccountResolver
import ru.dalretra.mobile.domain.model.entity.Transaction
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import app.sms.SmsParseServiceFactory
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SmsListInteractor(
    val output: SmsListDelegate,
    private val smsRepository: SmsTransactionFinder,
    val smsParserFactory: SmsParseServiceFactory,
    private val smsScheduler: Scheduler,
    private val uiScheduler: Scheduler) : SmsInteractor, AccountCreator {

    /**
     * Holds the last SMS given to a parser; createAccount builds its result from it and skips if
     * no SMS has been parsed yet.
     */
    private var sms: SMS? = null
    private var disposable: Disposable? = null

    @Volatile
    private var count: Int = 0

    @Volatile
    private var position: Int = 0
    lateinit var mParser: ParseSmsService
    lateinit var mFetchParser: ParseSmsService
    /**
     * Written only inside tasks posted to uiScheduler by refreshPendingState.
     */
    private var pendingCount = 0
        private set

    private var isParsing = false
        private set

    override fun getPendingCount() = pendingCount

    override fun isParsing() = isParsing

    init {
        initParsers()
    }

    /**
     * Also zeroes count and position, so the next batch starts from fresh parsers.
     */
    private fun initParsers() {
        mParser = smsParserFactory.createParseSmsService(this)
        mFetchParser = smsParserFactory.createParseSmsService(null)
        count = 0
        position = 0
    }

    /**
     * Uploads and reconciles first, then reads the pending count and whether the last save event
     * had changes; a null save event gives isParsing false.
     */
    private fun refreshPendingState() {
        mParser.transactionParser.upload()
        mParser.transactionParser.reconcileBalances(Transaction.Source.SMS)
        val pendingCount = mParser.transactionParser.getPendingCount()
        val isParsing = mParser.transactionParser.getLastSaveEvent()
            ?.let {
                it.hasChanges()
            }
            ?: false
        uiScheduler.scheduleDirect {
            this.pendingCount = pendingCount
            this.isParsing = isParsing
        }
    }

    /**
     * Stores the SMS before parsing, so a createAccount call made during this parse sees the right
     * message.
     */
    private fun parseSmsWith(sms: SMS, parser: ParseSmsService, parsingMode: ParseSmsService.ParsingMode): ParsingResult {
        this.sms = sms
        return parser.parseForSender(sms, parsingMode, null)
    }

    /**
     * Collects every parsable SMS since fromDate into one list, then parses it in a single
     * Observable.
     */
    fun parseSmsFrom(fromDate: Date, mode: ParseSmsService.ParsingMode) {
        disposable = smsRepository.findTransaction(fromDate, { sms ->
            mFetchParser.isParsableSms(sms)
        })
            .toList()
            .flatMapObservable { list ->
                Observable.create<ParsingResult> { emitter ->
                    try {
                        var parsingResult: ParsingResult? = null
                        val itemCount = list.size
                        // Set before the loop so that createAccount reports the batch size.
                        count = itemCount
                        // Account-only parsing goes through the list in its order, other modes from the end
                        for (i in 0 until itemCount) {
                            // With three messages, DEFAULT mode parses indices 2, 1, 0 and
                            // ONLY_ACCOUNTS parses 0, 1, 2.
                            val sms = if (mode == ParseSmsService.ParsingMode.ONLY_ACCOUNTS) list[i] else list[list.size - 1 - i]
                            position = i
                            parsingResult = parseSmsWith(sms = sms, parser = mParser, parsingMode = mode).also {
                                it.position = position
                                it.count = count
                            }
                            // Every result except the last is emitted here. With itemCount 3, i =
                            // 0 and 1 are emitted in the loop, and i = 2 is emitted after the
                            // upload and parser reset.
                            if (i < itemCount - 1) {
                                emitter.onNext(parsingResult)
                            }
                        }
                        parsingResult?.let {
                            refreshPendingState()
                            initParsers()
                        }
                        // An empty list leaves parsingResult null, so !! throws. The catch turns
                        // that into onError, and output gets onParsingCompleted(null).
                        emitter.onNext(parsingResult!!)
                        emitter.onComplete()
                    } catch (e: Throwable) {
                        emitter.onError(e)
                    }
                }
            }
            .subscribeOn(smsScheduler)
            .observeOn(uiScheduler)
            .subscribe(
                { result ->
                    output.onParsingCompleted(result)
                },
                { error ->
                    output.onParsingCompleted(null)
                })
    }

    /**
     * Takes the income holder's account for income transactions and the outcome holder's
     * otherwise. It turns on SMS for that account, and if correction is DISABLED and there is no
     * balance, sets it to REQUEST. output is told even when the account is not found.
     */
    override fun enableSmsParsing(parsingResult: ParsingResult) {
        if (parsingResult.data == null) {
            DalreTra.reportError(Exception("Can't enable SMS parsing, transaction is null"))
            output.onSmsParsingEnabled(null)
            return
        }
        val account = SessionCache.getAccountById(
            if (parsingResult.data.incomeDirection == MoneyObject.Direction.income)
                parsingResult.data.incomeHolder.id
            else
                parsingResult.data.outcomeHolder.id
        )
        if (account != null) {
            account.enableSMS = true
            if (ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.DISABLED.toString() == account.balanceCorrectionType &&
                account.balance == null
            ) {
                account.balanceCorrectionType = ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.REQUEST.toString()
            }
            account.save()
        }
        output.onSmsParsingEnabled(account)
    }

    override fun start() {
        // An account-only pass from DateHelper.getDayWithOffset(-60); setLastSyncDate runs a
        // DEFAULT pass from its given date.
        val syncDate = DateHelper.getDayWithOffset(-60)
        parseSmsFrom(syncDate, ParseSmsService.ParsingMode.ONLY_ACCOUNTS)
    }

    override fun setLastSyncDate(fromDate: Date) {
        parseSmsFrom(fromDate, ParseSmsService.ParsingMode.DEFAULT)
    }

    /**
     * Uses mFetchParser in DEFAULT mode and returns all results as one list. The pending state is
     * not refreshed and the parsers are not recreated.
     */
    override fun parseSms(sms: SMS?, senderCount: Int): Single<List<ParsingResult>> {
        return smsRepository.parseTransaction(sms, { sms ->
            mFetchParser.isParsableSms(sms)
        }, senderCount)
            .toList()
            .map { lst ->
                lst.map { parseSmsWith(it, mFetchParser, ParseSmsService.ParsingMode.DEFAULT) }
            }
            .subscribeOn(smsScheduler)
            .observeOn(uiScheduler)

    }

    override fun handleSms(context: Context, sms: SMS) {
        context.startActivity(SendPluginLogActivity.newIntent(context, "PLUGIN_ID_SMS_PARSING_LOG", sms.sender, sms.text))
    }

    /**
     * Builds an ACCOUNT_NOT_FOUND result with the current position and count for the UI. The await
     * return value is ignored, so after 10 minutes without an answer this method returns anyway.
     */
    @Throws(InterruptedException::class)
    override fun createAccount(account: AccountResolver.ResolvedAccount, listener: LinkOrCreateAccountFragment.AccountSelectionListener) {
        val sms = sms
        if (sms == null) {
            listener.onSkipped()
            return
        }
        val result = ParseSmsService.ParsingResult(sms = sms, status = ParseSmsService.ParsingStatus.ACCOUNT_NOT_FOUND, data = null, position = position, count = count)
        // When both schedulers are the same object, output is called directly with the plain
        // listener and nothing waits.
        if (uiScheduler == smsScheduler) {
            output.onParseResult(result, account, listener)
        } else {
            val countDown = CountDownLatch(1)
            uiScheduler.scheduleDirect {
                output.onParseResult(result, account, SmsListenerLatch(listener, countDown))
            }
            // Block until the listener has been called, at most 10 minutes
            countDown.await(10, TimeUnit.MINUTES)
        }
    }

    /**
     * Disposing the subscription stops pending results from reaching output.
     */
    override fun reset() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Reparses one SMS with mParser in RECREATE mode, then uploads, refreshes and resets the
     * parsers, the same steps that end a batch.
     */
    override fun saveSms(sms: SMS) {
        disposable = Single.create<ParsingResult> { emitter ->
            try {
                val result = parseSmsWith(sms = sms, parser = mParser, parsingMode = ParseSmsService.ParsingMode.RECREATE)
                refreshPendingState()
                initParsers()
                emitter.onSuccess(result)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
            .subscribeOn(smsScheduler)
            .observeOn(uiScheduler)
            .subscribe(
                { result ->
                    output.onParsingCompleted(result)
                },
                { error ->
                    output.onParsingCompleted(null)
                })
    }

    /**
     * The lookup uses the cache of the current mParser, which initParsers replaces after each
     * batch.
     */
    override fun findAccount(accId: String): Account? {
        return mParser.accountParser.getCachedAccount(accId).matchedAccount
    }
}
