package ru.dalretra.android.viper.modules.smslist

import android.content.Context
import io.reactivex.disposables.Disposable
import mvp.BasePresenter
import ru.dalretra.android.R
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingResult
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingStatus
import ru.dalretra.android.zenplugin.AccountResolver

/**
 * Presenter of the SMS list (SmsListView): pages the parsed SMS in, runs the parsing for a chosen
 * period through the SmsInteractor, and answers the account question of a running parse with the
 * buttons of the parsing dialog. The injector sets its router and interactor.
 */
class SmsListPresenter : BasePresenter(), SmsPresenter, SmsListDelegate {

    private val items = ArrayList<ParsingResult>()
    private var loadingPage: Disposable? = null
    private var hasMore = true
    private var accountListener: LinkOrCreateAccountFragment.AccountSelectionListener? = null
    private var resolvedAccount: AccountResolver.ResolvedAccount? = null

    private val smsInteractor: SmsInteractor
        get() = interactor as SmsInteractor

    private val smsView: SmsListView2?
        get() = getView() as? SmsListView2

    override fun onStart() {
        super.onStart()
        smsView?.setButtonEnabled(!smsInteractor.isParsing())
        if (items.isEmpty()) {
            onRefresh()
        }
    }

    override fun onStop() {
        super.onStop()
        loadingPage?.dispose()
        loadingPage = null
    }

    /**
     * Index of the chosen parsing period (R.array.sms_parsingPeriods: week, month, year); the SMS
     * of that period are parsed again.
     */
    override fun onPageChanged(i: Int) {
        val days = when (i) {
            0 -> 7
            1 -> 30
            else -> 365
        }
        smsView?.setButtonEnabled(false)
        smsView?.hideLoading()
        smsInteractor.setLastSyncDate(DateHelper.getDayWithOffset(-days))
    }

    /**
     * Loads the next page of SMS after the last one shown.
     */
    override fun onRefresh() {
        if (loadingPage != null || !hasMore) {
            return
        }
        smsView?.setRefreshing(true)
        loadingPage = smsInteractor.parseSms(items.lastOrNull()?.sms, PAGE_SIZE)
            .subscribe({ page ->
                loadingPage = null
                hasMore = page.size >= PAGE_SIZE
                items.addAll(page)
                smsView?.setRefreshing(hasMore)
                if (items.isEmpty()) smsView?.showDialog() else smsView?.showEmptyState()
                smsView?.showSmsList(ArrayList(items))
            }, {
                loadingPage = null
                hasMore = false
                smsView?.setRefreshing(false)
            })
    }

    /**
     * An SMS whose account has parsing switched off: switches it on.
     */
    override fun onSmsParsed(parsingResult: ParsingResult) {
        if (parsingResult.status == ParsingStatus.ACCOUNT_DISABLED) {
            smsInteractor.enableSmsParsing(parsingResult)
        }
    }

    /**
     * Parses one SMS again; when its account is unknown, the parsing dialog asks for it.
     */
    override fun onSmsSelected(sms: SMS) {
        smsView?.setButtonEnabled(false)
        smsInteractor.saveSms(sms)
    }

    override fun onSmsParsingEnabled(account: Account?) {
        if (account != null) {
            reload()
        }
    }

    /**
     * The parsing thread waits for the answer given through listener.
     */
    override fun onParseResult(parsingResult: ParsingResult, resolvedAccount: AccountResolver.ResolvedAccount, accountSelectionListener: LinkOrCreateAccountFragment.AccountSelectionListener) {
        this.resolvedAccount = resolvedAccount
        accountListener = accountSelectionListener
        val accounts = resolvedAccount.candidateIds.mapNotNull { id ->
            smsInteractor.findAccount(id.toString())?.let { ParsingView.AccountVO(it.id, it.title) }
        }
        val title = ZenUtils.getString(R.string.sms_noAccount)
        smsView?.showResult(parsingResult.count <= 1, title, parsingResult, accounts)
    }

    /**
     * Called with the last result of a parsing run, or null when the run failed.
     */
    override fun onParsingCompleted(parsingResult: ParsingResult?) {
        smsView?.setButtonEnabled(true)
        smsView?.hideRefresh()
        if (parsingResult?.status == ParsingStatus.TRANSACTION_CREATED) {
            smsView?.showSuccess()
        }
        reload()
    }

    override fun onSendClick(context: Context, sms: SMS) {
        smsInteractor.handleSms(context, sms)
    }

    override fun onSkipClick() {
        answer { it.onSkipped() }
    }

    override fun onCancelClick() {
        answer { it.onSkipped() }
    }

    override fun onCreateClick() {
        val account = resolvedAccount
        answer { listener -> if (account != null) listener.onAccountSaved(account) else listener.onSkipped() }
    }

    override fun onAccountSelected(accId: String) {
        val account = smsInteractor.findAccount(accId)
        answer { listener -> if (account != null) listener.onAccountSelected(account) else listener.onSkipped() }
    }

    private fun answer(action: (LinkOrCreateAccountFragment.AccountSelectionListener) -> Unit) {
        val listener = accountListener ?: return
        // Cleared first, so that a second button cannot answer the same question.
        accountListener = null
        resolvedAccount = null
        smsView?.hideRefresh()
        action(listener)
    }

    private fun reload() {
        loadingPage?.dispose()
        loadingPage = null
        items.clear()
        hasMore = true
        onRefresh()
    }

    companion object {
        private const val PAGE_SIZE = 100
    }
}
