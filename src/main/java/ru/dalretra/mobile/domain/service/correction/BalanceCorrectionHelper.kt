/*
 * Keeps an account's balance and start balance in step with a pending balance diff record.
 * applyDiff subtracts a diff from both, first folding it into an opposite-signed pending diff
 * recorded at the current balance. It then stores a new pending record keyed to the balance before
 * the change. revertCorrection restores that recorded balance and moves the difference into the
 * start balance and pending diff, while the two clear methods drop the record.
 */
package ru.dalretra.mobile.domain.service.correction

import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero

object BalanceCorrectionHelper {

    // Applies the diff to the account balances, merging it with a pending diff of the opposite sign.
    // Returns true if the diff is non-zero and the balance differs from the pending diff's balance.
    fun applyDiff(
        account: Account,
        date: PlatformDate,
        diff: Decimal,
        source: Transaction.Source
    ): Boolean {
        val balanceChanged = diff.isNotZero() && account.balance != account.pendingBalanceDiff?.balance
        val nextDiff = if (diff.isNotZero()) diff else Decimal.ZERO
        val currentDiffInfo = account.pendingBalanceDiff
        val resultDiffInfo: Account.PendingBalanceDiff?
        val resultBalance: Decimal
        // Merging needs the pending record to match the current balance; a zero diff has signum 0,
        // so it also takes this branch.
        if (currentDiffInfo != null && currentDiffInfo.balance == account.balance && currentDiffInfo.diff.isNotZero() && currentDiffInfo.diff.signum() != nextDiff.signum()) {
            val sum = nextDiff + currentDiffInfo.diff
            // Example: pending 100 with diff -30 gives sum 70, which is kept as pending with no
            // balance change. Diff -150 gives -50, which overshoots, so the pending record is
            // dropped and the balance rises by 50.
            resultBalance = if (sum.isNotZero() && currentDiffInfo.diff.signum() != sum.signum()) {
                resultDiffInfo = null
                sum
            } else {
                resultDiffInfo = currentDiffInfo.copy(diff = sum)
                Decimal.ZERO
            }
        } else {
            resultDiffInfo = currentDiffInfo
            resultBalance = nextDiff
        }
        val balance = account.balance
        account.balance -= resultBalance
        account.startBalance -= resultBalance
        account.pendingBalanceDiff = Account.PendingBalanceDiff(
            balance = balance,
            date = if (resultDiffInfo?.date != null && (resultDiffInfo.diff.isNotZero() || resultDiffInfo.balance == balance && resultBalance.isNotZero())) resultDiffInfo.date else date,
            diff = resultDiffInfo?.diff ?: Decimal.ZERO,
            source = source
        )
        return balanceChanged
    }

    fun revertCorrection(account: Account) {
        val diffInfo = account.pendingBalanceDiff ?: return
        // Example: a recorded balance of 500 against a balance of 450 gives an amount of 50, which
        // is added to the start balance and the pending diff.
        val amount = diffInfo.balance - account.balance
        account.balance = diffInfo.balance
        account.startBalance += amount
        account.pendingBalanceDiff = diffInfo.copy(diff = diffInfo.diff + amount)
    }

    fun clearBalanceCorrection(account: Account) {
        account.pendingBalanceDiff = null
    }

    // Drops a pending diff that is settled or older than a day while the balance is unchanged.
    fun clearStaleCorrection(account: Account, now: PlatformDate) {
        val diffInfo = account.pendingBalanceDiff
        if (diffInfo != null && diffInfo.balance == account.balance && (!diffInfo.diff.isNotZero() || now.timeMillis - diffInfo.date.timeMillis > 24*60*60*1000L)) {
            account.pendingBalanceDiff = null
        }
    }


}
