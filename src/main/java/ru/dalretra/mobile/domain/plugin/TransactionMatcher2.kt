/*
 * Scores and filters pairings between plugin transaction contexts, reminder markers and existing
 * transactions. Boolean checks such as isSingleSideMatch, matchesPluginData, isMatch and
 * matchDirections decide whether a pairing is allowed at all. Integer ranks and float scores order
 * the allowed candidates, and higher values mean a closer fit. Almost every check compares amounts
 * through getAmountSimilarity. A relative difference of 0.0 means equal amounts, and 1.0 means an
 * amount is empty, so thresholds such as 0.025 or 0.1 also reject empty amounts. The object holds
 * no state, so its functions can be called in any order.
 */
package ru.dalretra.mobile.domain.plugin

import amount.Amount
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalUtils

/**
 * Matching heuristics between plugin transaction data, markers and existing transactions.
 */
object TransactionMatcher2 {
    // Relative difference of two amounts, capped below 1.0; 1.0 if either amount is empty.
    fun getAmountSimilarity(first: Decimal?, second: Decimal?): Double {
        if (DecimalUtils.isEmpty(first) || DecimalUtils.isEmpty(second)) {
            return 1.0
        }
        if (first == second) {
            return 0.0
        }
        // The difference is relative to first. For first 100 and second 90 the result is 0.1. For
        // second 300 it is 2.0, which is capped to 0.9999, so only an empty amount ever reaches
        // 1.0.
        return minOf(0.9999, first!!.subtract(second!!).divide(first).abs().toDouble())
    }

    /**
     * 0 when the plugin side has no amount, 2 for an exact match, and 1 for any other non-empty
     * pair, however far apart the amounts are.
     */
    private fun getAmountScore(source: Decimal?, target: Decimal?): Int {
        return if (DecimalUtils.isEmpty(source)) {
            0
        } else if (source == target) {
            2
        } else {
            1
        }
    }

    /**
     * A direct account match scores 2. An account listed in extraIds scores 2 only if its syncIds
     * share an item with the plugin items, otherwise 1.
     */
    private fun getAccountMatchScore(account: PluginAccountState, candidate: Account): Int {
        return when {
            candidate == account.account -> 2
            account.extraIds.contains(candidate) && hasCommonItem(account.items, candidate.syncIds) -> 2
            account.extraIds.contains(candidate) -> 1
            else -> 0
        }
    }

    /**
     * Invoice amounts add 2 only when both are present and equal; a missing or different invoice
     * adds nothing.
     */
    private fun getSideScore(source: Amount<*>?, target: Amount<*>?): Int {
        return when {
            target == null || source == null -> 0
            source == target -> 2
            else -> 0
        }
    }

    /**
     * The rank is 0 unless the account scores, so amounts never rescue an unrelated account.
     * Otherwise it lies between 1 and 6. For example, a direct account (2), an equal invoice (2)
     * and a different income (1) give 5.
     */
    fun getFirstSideRank(data: TransactionContext, transaction: Transaction): Int {
        if (!data.sourceState.hasBalance()) {
            return 0
        }
        val accountScore = getAccountMatchScore(data.sourceState.accountData, transaction.incomeAccount)
        return if (accountScore == 0) {
            0
        } else {
            accountScore +
                getSideScore(data.sourceState.amountData, transaction.incomeInvoice) +
                getAmountScore(data.sourceState.amount, transaction.income)
        }
    }

    fun getSecondSideRank(data: TransactionContext, transaction: Transaction): Int {
        if (!data.targetState.hasBalance()) {
            return 0
        }
        val accountScore = getAccountMatchScore(data.targetState.accountData, transaction.outcomeAccount)
        return if (accountScore == 0) {
            0
        } else {
            accountScore +
                getSideScore(data.targetState.amountData, transaction.outcomeInvoice) +
                getAmountScore(data.targetState.amount, transaction.outcome)
        }
    }

    /**
     * The result is between 0 and 4. With equal accounts and incomes of 100 against 95, the
     * similarity is 0.05, so the score is 2 + 0.95 = 2.95.
     */
    fun getFirstSideScore(data: Transaction, marker: ReminderMarker2): Float {
        if (DecimalUtils.isNotEmpty(data.income).not()) {
            return 0f
        }
        var score = 0f
        if (data.incomeAccount.id == marker.incomeAccount.id) {
            score += 2f
        }
        score += if (data.income == marker.income) {
            2f
        } else {
            1f - getAmountSimilarity(data.income, marker.income).toFloat()
        }
        return score
    }

    /**
     * Mirrors getFirstSideScore on the outcome fields.
     */
    fun getSecondSideScore(data: Transaction, marker: ReminderMarker2): Float {
        if (DecimalUtils.isNotEmpty(data.outcome).not()) {
            return 0f
        }
        var score = 0f
        if (data.outcomeAccount.id == marker.outcomeAccount.id) {
            score += 2f
        }
        score += if (data.outcome == marker.outcome) {
            2f
        } else {
            1f - getAmountSimilarity(data.outcome, marker.outcome).toFloat()
        }
        return score
    }

    fun getMatchScore(data: Transaction, marker: ReminderMarker2): Float {
        // An equal date scores 2. Otherwise the score falls off linearly over two weeks: 7 days
        // apart gives 0.5, and 14 or more gives 0.
        val dateScore = if (data.date == marker.date) {
            2f
        } else {
            1f - minOf(1f, ((Math.abs(DateUtils2.daysBetween(data.date, marker.date)).toFloat()) / 14f))
        }
        // Empty or null fields on the transaction never score, even when the marker's field is
        // also empty.
        val payeeScore = if (!data.payee.isNullOrEmpty() && data.payee == marker.payee) 2f else 0f
        val commentScore = if (!data.comment.isNullOrEmpty() && data.comment == marker.comment) 1f else 0f
        val merchantScore = if (data.merchant?.id != null && marker.merchant?.id == data.merchant?.id) 2f else 0f
        val tagScore = if (data.getFirstTag() != null && marker.getFirstTag()?.id == data.getFirstTag()?.id) 2f else 0f
        return dateScore + payeeScore + commentScore + merchantScore + tagScore
    }

    /**
     * The rank ranges from 0 to 9. For example, the same date (2), optionalFlag false with a
     * transaction not on hold (2), a non-deleted state (1) and a null tag with both sides balanced
     * (1) give 6.
     */
    fun getRankScore(data: TransactionContext, transaction: Transaction): Int {
        var rank = if (data.date == transaction.date) {
            2
        } else if (data.created == transaction.created) {
            1
        } else {
            0
        }
        rank += when {
            // For a non-optional context, the hold bonus applies only when the date or the created
            // time already matched. An optional context with a held transaction gets the bonus
            // regardless of date.
            rank > 0 && data.optionalFlag == false && transaction.hold != true -> 2
            data.optionalFlag == true && transaction.hold == true -> 2
            else -> 0
        }
        val merchantKey = data.merchantKey
        if (!merchantKey.isNullOrEmpty() && (transaction.payee == merchantKey || transaction.originalPayee == merchantKey)) {
            rank += 2
        }
        if (transaction.state != MoneyOperation.State.DELETED) {
            rank += 1
        }
        val text = data.suggestedName
        if (!text.isNullOrEmpty() && text == transaction.comment) {
            rank += 1
        }
        if (data.sourceState.hasBalance() && data.targetState.hasBalance() && transaction.tag == null) {
            rank += 1
        }
        return rank
    }

    fun isSameAccount(pluginAccount: Account, transactionAccount: Account): Boolean = transactionAccount == pluginAccount

    fun isAccountInPlugin(pluginAccount: PluginAccountState, transactionAccount: Account): Boolean {
        return transactionAccount == pluginAccount.account || pluginAccount.extraIds.contains(transactionAccount)
    }

    private fun isAccountCompatible(invoice: Amount<*>?, account: Account): Boolean {
        return invoice == null || account.type == Account.Type.DEBT ||
            account.instrument == invoice.instrument
    }

    private fun isSameOrUnset(first: Amount<*>?, second: Amount<*>?): Boolean {
        return first == null || second == null || second == first
    }

    /**
     * Every compared field must be equal, including both accounts, both amounts, date, payee,
     * first tag and merchant, after the transfer and date-window checks.
     */
    fun isMatch(data: Transaction, marker: ReminderMarker2): Boolean {
        return isTransferCompatible(data, marker) &&
            isDateMatch(data, marker) &&
            isSameAccount(data.incomeAccount, marker.incomeAccount) &&
            isSameAccount(data.outcomeAccount, marker.outcomeAccount) &&
            marker.income == data.income &&
            marker.outcome == data.outcome &&
            data.date == marker.date &&
            data.payee == marker.payee &&
            data.getFirstTag() == marker.getFirstTag() &&
            data.merchant == marker.merchant
    }

    /**
     * Accepts a candidate when one side alone fits, trying the source side first. The date must be
     * in range, the candidate must not be ignored, the account must belong to the plugin side, and
     * the invoices must agree or be unset. An incomplete plugin side only accepts candidates
     * without tag, payee or merchant.
     */
    fun isSingleSideMatch(data: TransactionContext, transaction: Transaction): Boolean {
        if (isDateWithinRange(data, transaction) && !isIgnoredTransaction(data, transaction)) {
            if (data.sourceState.hasBalance() &&
                isAccountInPlugin(data.sourceState.accountData, transaction.incomeAccount) &&
                isSameOrUnset(data.sourceState.amountData, transaction.incomeInvoice) &&
                (
                    getAmountSimilarity(transaction.income, data.sourceState.amount) == 0.0 ||
                        data.sourceState.amountData != null && transaction.incomeInvoice != null
                    ) &&
                !hasNoDetails(data.sourceState, transaction)
            ) {
                return true
            }
            if (data.targetState.hasBalance() &&
                isAccountInPlugin(data.targetState.accountData, transaction.outcomeAccount) &&
                isSameOrUnset(data.targetState.amountData, transaction.outcomeInvoice) &&
                (
                    getAmountSimilarity(transaction.outcome, data.targetState.amount) == 0.0 ||
                        data.targetState.amountData != null && transaction.outcomeInvoice != null ||
                        getAmountSimilarity(transaction.outcome, data.targetState.amount) <= 0.1 &&
                        transaction.hold == true &&
                        data.optionalFlag == false
                    ) &&
                !hasNoDetails(data.targetState, transaction)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * This is the strict full match. Both accounts, both amounts, both invoices and the exact date
     * must agree, and merchantKey must equal the payee, or the originalPayee when one exists. A
     * null merchantKey still passes against a null payee.
     */
    fun matchesPluginData(data: TransactionContext, transaction: Transaction): Boolean {
        return isStateCompatible(data, transaction) &&
            isDateWithinRange(data, transaction) &&
            isAccountInPlugin(data.sourceState.accountData, transaction.incomeAccount) &&
            isAccountInPlugin(data.targetState.accountData, transaction.outcomeAccount) &&
            matchesSideValues(data, transaction) &&
            data.date == transaction.date &&
            (data.merchantKey == transaction.payee || transaction.originalPayee != null && data.merchantKey == transaction.originalPayee) &&
            isIgnoredTransaction(data, transaction).not()
    }

    /**
     * This is a cross comparison. On the source side, the transaction's income is checked against
     * data's outcome; otherwise, the transaction's outcome is checked against data's income. Each
     * amount is paired with its own account's instrument.
     */
    fun matchesSideWithTransaction(
        marker: ReminderMarker2,
        data: Transaction,
        transaction: Transaction,
        isSourceSide: Boolean,
    ): Boolean {
        return if (isSourceSide) {
            transaction.incomeAccount == marker.incomeAccount &&
                isAmountMatch(
                    Amount(data.outcome, data.outcomeAccount.instrument),
                    data.outcomeInvoice,
                    Amount(transaction.income, transaction.incomeAccount.instrument),
                    transaction.incomeInvoice,
                )
        } else {
            transaction.outcomeAccount == marker.outcomeAccount &&
                isAmountMatch(
                    Amount(transaction.outcome, transaction.outcomeAccount.instrument),
                    transaction.outcomeInvoice,
                    Amount(data.income, data.incomeAccount.instrument),
                    data.incomeInvoice,
                )
        }
    }

    /**
     * Returns the source and target sides that match, in that order.
     */
    fun matchDirections(
        data: Transaction,
        marker: ReminderMarker2,
        isDebt: Boolean?,
    ): Pair<Boolean, Boolean> {
        // An isDebt of false never matches, and a null isDebt additionally requires the date check
        // with the tag fallback. Only true skips the date check.
        if (isDebt == false || !isTransferCompatible(data, marker)) {
            return false to false
        }
        if (isDebt == null && !isDateMatch(data, marker, allowTagFallback = true)) {
            return false to false
        }

        // With a debt threshold of 0.9999, any non-empty marker amount passes, because similarity
        // only reaches 1.0 for empty amounts. Without debt, 1000 against 1020 gives 0.02 and
        // passes the default 0.025, while 1000 against 1030 gives 0.03 and fails.
        val sourceThreshold = getMatchThreshold(data, marker, isDebt, isIncome = true)
        var sourceMatch = data.income.signum() > 0 &&
            isSameAccount(data.incomeAccount, marker.incomeAccount) &&
            getAmountSimilarity(marker.income, data.income) <= sourceThreshold

        val targetThreshold = getMatchThreshold(data, marker, isDebt, isIncome = false)
        var targetMatch = data.outcome.signum() > 0 &&
            (
                isDebt == true && marker.outcomeAccount.type != Account.Type.DEBT ||
                    isSameAccount(data.outcomeAccount, marker.outcomeAccount)
                ) &&
            getAmountSimilarity(marker.outcome, data.outcome) <= targetThreshold

        when {
            // When both have a date change, a one-sided match is dropped entirely.
            marker.hasDateChange() && data.hasDateChange() && sourceMatch != targetMatch -> {
                sourceMatch = false
                targetMatch = false
            }
            sourceMatch.not() && targetMatch -> {
                // A side with zero amount counts as matched when the other side matched, provided
                // the marker has no date change or that side's marker account is a debt account.
                if (data.income.signum() == 0 && (marker.hasDateChange().not() || marker.incomeAccount.type == Account.Type.DEBT)) {
                    sourceMatch = true
                }
            }
            sourceMatch && targetMatch.not() -> {
                if (data.outcome.signum() == 0 && (marker.hasDateChange().not() || marker.outcomeAccount.type == Account.Type.DEBT)) {
                    targetMatch = true
                }
            }
        }
        return sourceMatch to targetMatch
    }

    private fun isTransferCompatible(candidate: Transaction, marker: ReminderMarker2): Boolean {
        // A candidate with a date change can only pair with a marker that also has one.
        if (candidate.hasDateChange() && marker.hasDateChange().not()) {
            return false
        }
        if (
            marker.hasDateChange() &&
            (!isAccountCompatible(candidate.incomeInvoice, marker.outcomeAccount) ||
                !isAccountCompatible(candidate.outcomeInvoice, marker.incomeAccount))
        ) {
            return false
        }
        // Rejects reversed direction, where money flows into the marker's account but out of the
        // candidate's same account, or the other way round.
        if (
            (marker.income.signum() > 0 && candidate.outcome.signum() > 0 &&
                candidate.outcomeAccount == marker.incomeAccount) ||
            (marker.outcome.signum() > 0 && candidate.income.signum() > 0 &&
                candidate.incomeAccount == marker.outcomeAccount)
        ) {
            return false
        }
        return true
    }

    private fun isDateMatch(
        candidate: Transaction,
        marker: ReminderMarker2,
        allowTagFallback: Boolean = false,
    ): Boolean {
        // A shared first tag widens the window to the signed range -8..8 days.
        if (allowTagFallback && marker.getFirstTag() != null && candidate.getFirstTag()?.id == marker.getFirstTag()?.id) {
            val diff = DateUtils2.daysBetween(candidate.date, marker.date)
            return diff in -8 until 9
        }
        // Otherwise the window is 3 days when the marker has a date change, and 1 day when it does
        // not.
        val allowedDiff = if (marker.hasDateChange()) 3 else 1
        return Math.abs(DateUtils2.daysBetween(candidate.date, marker.date)) <= allowedDiff
    }

    private fun isDateWithinRange(data: TransactionContext, candidate: Transaction): Boolean {
        // Contexts with balances on both sides allow 3 days; all others allow 1.
        val allowedDistance = if (data.sourceState.hasBalance() && data.targetState.hasBalance()) 3 else 1
        val diff = DateUtils2.daysBetween(data.date, candidate.date)
        // A held transaction may be up to two weeks after the plugin data.
        return Math.abs(diff) <= allowedDistance || (
            candidate.hold == true &&
                data.optionalFlag == false &&
                diff <= 14 &&
                diff >= -allowedDistance
            )
    }

    private fun isStateCompatible(data: TransactionContext, candidate: Transaction): Boolean {
        // A balanced source with a different outcome account passes without the hold check.
        if (data.sourceState.hasBalance() && candidate.outcomeAccount != data.targetState.accountData.account) {
            return true
        }
        // This reduces to: incompatible only when optionalFlag is true and hold is false. A null
        // hold passes.
        return !(data.optionalFlag != candidate.hold && data.optionalFlag == true && candidate.hold == false)
    }

    private fun matchesSideValues(data: TransactionContext, candidate: Transaction): Boolean {
        return candidate.income == data.sourceState.amount &&
            candidate.outcome == data.targetState.amount &&
            isSameOrUnset(data.sourceState.amountData, candidate.incomeInvoice) &&
            isSameOrUnset(data.targetState.amountData, candidate.outcomeInvoice)
    }

    /**
     * A transaction is ignored when it has a date change or is deleted while one of its accounts
     * conflicts with a fully known plugin account. It is also ignored when it comes from a split,
     * or when it is deleted and has neither bank id.
     */
    fun isIgnoredTransaction(data: TransactionContext, transaction: Transaction): Boolean {
        return ((transaction.hasDateChange() || transaction.state == MoneyOperation.State.DELETED) &&
            (
                isConflictingAccount(data.sourceState, transaction.incomeAccount) ||
                    isConflictingAccount(data.targetState, transaction.outcomeAccount)
                )) ||
            transaction.source == Transaction.Source.SPLIT ||
            (transaction.state == MoneyOperation.State.DELETED && transaction.incomeBankId == null && transaction.outcomeBankId == null)
    }

    /**
     * Conflicts only when the plugin side has a balance, complete data and a known account, and
     * that account differs from the expected one.
     */
    private fun isConflictingAccount(state: TransactionContext.AccountState, expected: Account): Boolean {
        return state.hasBalance() &&
            state.hasCompleteData() &&
            state.accountData.account != null &&
            state.accountData.account != expected
    }

    private fun hasNoDetails(state: TransactionContext.AccountState, candidate: Transaction): Boolean {
        return state.hasCompleteData().not() &&
            (
                !candidate.tag.isNullOrEmpty() ||
                    !candidate.payee.isNullOrEmpty() ||
                    candidate.merchant != null
                )
    }

    /**
     * Returns false if either list is null.
     */
    private fun hasCommonItem(items: List<*>?, other: List<*>?): Boolean {
        if (other == null || items == null) {
            return false
        }
        return items.any { other.contains(it) }
    }

    private fun isAmountMatch(
        first: Amount<*>,
        firstInvoice: Amount<*>?,
        second: Amount<*>,
        secondInvoice: Amount<*>?,
    ): Boolean {
        // Since && binds tighter than ||, there are three alternatives. The first needs the same
        // instrument, a difference within 10% and first not smaller than second; for example, 100
        // against 95 passes and 100 against 105 fails. The second applies when only first has an
        // invoice, compared against second. The third applies when only second has an invoice,
        // compared against first.
        return first.instrument == second.instrument &&
            getAmountSimilarity(first.sum, second.sum) <= 0.1 &&
            first.sum >= second.sum ||
            firstInvoice != null && secondInvoice == null &&
            getAmountSimilarity(firstInvoice.sum, second.sum) <= 0.1 ||
            firstInvoice == null && secondInvoice != null &&
            getAmountSimilarity(first.sum, secondInvoice.sum) <= 0.1
    }

    private fun getMatchThreshold(
        candidate: Transaction,
        marker: ReminderMarker2,
        isDebt: Boolean?,
        isIncome: Boolean,
    ): Double {
        // For debt, this threshold accepts any non-empty amount.
        if (isDebt == true) {
            return 0.9999
        }
        // A shared first tag allows a 20% difference.
        if (marker.getFirstTag() != null && candidate.getFirstTag()?.id == marker.getFirstTag()?.id) {
            return 0.2
        }
        // A known invoice on that side allows 10%, otherwise only 2.5%.
        return if (isIncome && candidate.incomeInvoice != null || isIncome.not() && candidate.outcomeInvoice != null) {
            0.1
        } else {
            0.025
        }
    }
}
