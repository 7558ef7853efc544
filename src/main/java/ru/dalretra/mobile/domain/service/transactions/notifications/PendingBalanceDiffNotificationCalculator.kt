/*
 * Builds the timeline notification listing accounts whose pending balance differs from their
 * recorded balance, and corrects one such account on request. calculate walks every user account,
 * first tidying its pending diff and saving when the diff is removed. It then turns each remaining
 * non-zero difference into an AccountBalanceDiff item, sorted by account title. correctAccount
 * reverts the correction for one account and saves, so a following calculate on the same instance
 * sees the corrected state. Both methods use one timestamp taken when the object is created.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import amount.Amount
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionHelper
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero

class PendingBalanceDiffNotificationCalculator(context: ManagedObjectContext) :
    TimelineNotificationCalculator(context) {
    /**
     * Taken once at construction, so every stale-correction check and grace comparison in one
     * instance uses the same moment.
     */
    private val now = PlatformDate()
    /**
     * Window in milliseconds used by the periodic auto-scrape skip in calculate.
     */
    private var graceMillis: Long = 0

    fun correctAccount(accountDiff: PendingBalanceDiffNotification.AccountBalanceDiff) {
        // An id that matches no account ends the call quietly, without saving.
        val account = context.fetch(FetchRequest.byId<Account>(accountDiff.accountId)).firstOrNull() ?: return
        // The correction is reverted before stale state is cleared against the shared timestamp;
        // the save afterwards persists both changes in this context.
        BalanceCorrectionHelper.revertCorrection(account)
        BalanceCorrectionHelper.clearStaleCorrection(account, now)
        context.save()
    }

    fun calculate(): TimelineRowBuilder? {
        val items = mutableListOf<PendingBalanceDiffNotification.AccountBalanceDiff>()
        for (account in userAccounts.values) {
            account.pendingBalanceDiff?.also {
                // Runs only for accounts that have a pending diff; changes made here are seen by
                // the checks below in the same iteration.
                if (account.company == null) {
                    // Drop the pending diff of accounts without a company.
                    account.pendingBalanceDiff = null
                } else if (account.connection == null) {
                    // Plugin diffs are dropped for accounts without a connection.
                    if (account.pendingBalanceDiff?.source == Transaction.Source.PLUGIN) {
                        account.pendingBalanceDiff = null
                    } else {
                        BalanceCorrectionHelper.clearStaleCorrection(account, now)
                    }
                } else {
                    BalanceCorrectionHelper.clearStaleCorrection(account, now)
                }
                // Saves only when cleanup removed the diff, either by direct nulling or through
                // clearStaleCorrection.
                if (account.pendingBalanceDiff == null) {
                    context.save()
                }
            }
            account.company ?: continue
            val diff = account.pendingBalanceDiff ?: continue
            // Example: a pending balance of 1500 against a recorded 1200 gives 300 and yields an
            // item; equal balances give zero and the account is skipped.
            if (!diff.balance.subtract(account.balance).isNotZero()) {
                // Ignore items which are already applied to the account
                continue
            }
            // A plugin diff on a periodically scraped connection is skipped when it is no older
            // than graceMillis and the last scrape is at most graceMillis after it. When there is
            // no scrape date, the diff date stands in for it.
            if (diff.source == Transaction.Source.PLUGIN) {
                // Ignore if the account was synced recently by periodic auto-scrape.
                if (
                    account.connection?.autoScrape == Connection.AutoScrape.PERIODICAL &&
                    now.timeMillis - diff.date.timeMillis <= graceMillis &&
                    (account.connection?.lastScrapeDate ?: diff.date).timeMillis - diff.date.timeMillis <= graceMillis
                ) {
                    continue
                }
            }
            // The company is non-null here because of the continue above, which keeps the !! from
            // failing. Both amounts use the account's instrument, and the diff is pending minus
            // recorded, so it is negative when the pending balance is lower.
            items.add(
                PendingBalanceDiffNotification.AccountBalanceDiff(
                    accountId = account.id,
                    accountTitle = account.title,
                    companyId = account.company!!.id,
                    connectionId = account.connection?.id,
                    pluginId = account.connection?.plugin,
                    balance = Amount(
                        diff.balance,
                        instrument = account.instrument.data
                    ),
                    diff = Amount(
                        diff.balance.subtract(account.balance),
                        instrument = account.instrument.data
                    ),
                    type = if (diff.source == Transaction.Source.PLUGIN) {
                        PendingBalanceDiffNotification.Type.PENDING
                    } else {
                        PendingBalanceDiffNotification.Type.SMS
                    }
                )
            )
        }
        // An empty list becomes null, so callers get no row at all rather than an empty
        // notification.
        return items.sortedWith(PendingBalanceDiffComparator()).takeIf(List<Any>::isNotEmpty)
            ?.let(::PendingBalanceDiffNotification)
    }

    private class PendingBalanceDiffComparator :
        Comparator<PendingBalanceDiffNotification.AccountBalanceDiff> {
        override fun compare(
            lhs: PendingBalanceDiffNotification.AccountBalanceDiff,
            rhs: PendingBalanceDiffNotification.AccountBalanceDiff,
        ): Int {
            // Orders items by account title with compareValues, which puts null before any
            // non-null value.
            return compareValues(lhs.accountTitle, rhs.accountTitle)
        }
    }
}
