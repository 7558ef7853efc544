package ru.dalretra.android.presentation.view.timeline

import plugins.AnalyticsTracker
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.presentation.view.accountdetails.AccountActivity
import ru.dalretra.android.presentation.view.pendingbalancediffinfo.BalanceCorrectionSettingsActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter

/**
 * The actions of the balance difference card: an account or a transaction opens, a difference
 * opens its correction, accepting or rejecting one closes it.
 */
class PendingBalanceDiffHandler(
    private val view: TimelineFragment,
    private val presenter: TimelinePresenter,
    private val analytics: AnalyticsTracker
) : PendingBalanceDiffListener {
    override fun onAccountClick(accountId: String) {
        view.startActivity(AccountActivity.createIntent(view.requireContext(), accountId))
    }

    override fun onTransactionClick(transactionId: String) {
        view.openTransaction(transactionId)
    }

    override fun onRetry() {
        presenter.showFilter(null)
    }

    override fun onAcceptDiff(accountBalanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff) {
        onPreviewDiff(accountBalanceDiff)
    }

    override fun onRejectDiff(accountBalanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff) {
        presenter.onClosePendingBalanceCard(accountBalanceDiff)
    }

    override fun onShowDetails(message: String) {
        ZenUtils.showMessage(null, message)
    }

    override fun onPreviewDiff(accountBalanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff) {
        view.startActivity(BalanceCorrectionSettingsActivity.createNotificationIntent(view.requireContext(), accountBalanceDiff))
    }

    override fun onClose() {
        presenter.showFilter(null)
    }
}
