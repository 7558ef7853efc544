/*
 * Finds transactions that could be linked to a reminder marker and ranks them best match first.
 * collectCandidates fetches transactions of the marker's kind within a date window, newest first,
 * and drops those that already have a marker. It keeps the ones the per-type matcher accepts,
 * sorts them by getLinkScore descending and wraps each as a timeline item for the current user.
 * The matchers accept on a shared tag, then on a shared merchant or payee name, and otherwise on
 * amount similarity of at most 0.2 after converting currency.
 */
package ru.dalretra.mobile.domain.interactor.linktransaction

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.plugin.TransactionMatcher2
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

fun findLinkCandidates(context: ManagedObjectContext, moneyObject: ReminderMarker2, date: PlatformDate): List<TimelineTransaction> {
    return collectCandidates(context, moneyObject, date)
}

/**
 * Ranking score used to order the candidates; a higher value ranks a transaction earlier.
 */
fun Transaction.getLinkScore(moneyObject: ReminderMarker2): Float {
    return calculateScore(this, moneyObject)
}

private fun calculateScore(transaction: Transaction, marker: ReminderMarker2): Float =
    with(TransactionMatcher2) {
        // The three TransactionMatcher2 scores are added unweighted, so each counts equally.
        getFirstSideScore(transaction, marker) + getSecondSideScore(transaction, marker) + getMatchScore(transaction, marker)
    }

private fun collectCandidates(context: ManagedObjectContext, moneyObject: ReminderMarker2, date: PlatformDate): List<TimelineTransaction> {
    val currentProduct = context.user.id
    // Date window example: a marker on day 10 and a date on day 20 give days 6 to 24. If the two
    // dates are more than 28 days apart, the start falls after the end.
    val filter = TransactionFilter2(
        type = when (moneyObject.type) {
            MoneyObject.Type.INCOME,
            MoneyObject.Type.OUTCOME,
            MoneyObject.Type.TRANSFER -> moneyObject.type
            else -> null
        },
        income = if (moneyObject.type == MoneyObject.Type.DEBT) DateRange(Decimal(0.01), null) else DateRange(),
        outcome = if (moneyObject.type == MoneyObject.Type.LOAN) DateRange(Decimal(0.01), null) else DateRange(),
        // Only transactions within 14 days of both the marker date and the given date
        date = DateRange(
            DateUtils2.addDays(maxOf(moneyObject.date, date), -14),
            DateUtils2.addDays(minOf(moneyObject.date, date), 14),
        ),
    )
    // Newest first by operation date, then by creation time, which fixes the order among equal
    // scores below.
    val request = FetchRequest(
        modelClass = Transaction::class,
        predicate = filter,
        propertiesToFetch = emptySet(),
        sortDescriptors = listOf(
            SortDescriptor(MoneyOperation.dateProperty(), false),
            SortDescriptor(Transaction.getCreatedGetter(), false),
        ),
        limit = 0,
        offset = 0,
    )
    // Transactions already linked to a marker are never offered again. Kotlin's sortedWith is
    // stable, so equal scores keep the fetch order. Scores are recomputed on every comparison.
    val transactions = context.fetch(request)
        .filter {
            it.reminderMarker == null
        }
        .filter {
            // Exhaustive over the five types, so adding a type forces a matcher choice here.
            when (moneyObject.type) {
                MoneyObject.Type.INCOME -> matchesIncome(moneyObject, it)
                MoneyObject.Type.OUTCOME -> matchesOutcome(moneyObject, it)
                MoneyObject.Type.TRANSFER -> matchesTransfer(moneyObject, it)
                MoneyObject.Type.DEBT -> matchesDebt(moneyObject, it)
                MoneyObject.Type.LOAN -> matchesLoan(moneyObject, it)
            }
        }
        .sortedWith { t1, t2 ->
            compareValues(t2.getLinkScore(moneyObject), t1.getLinkScore(moneyObject))
        }
        .mapNotNull {
            // Each type gets its own timeline wrapper built for the current user. mapNotNull drops
            // any wrapper that comes back null.
            when (it.type) {
                MoneyObject.Type.OUTCOME,
                MoneyObject.Type.INCOME ->
                    OperationMoneyObjects.create(it, currentProduct)

                MoneyObject.Type.TRANSFER ->
                    TransactionTransferItem.create(it, currentProduct)

                MoneyObject.Type.DEBT,
                MoneyObject.Type.LOAN ->
                    TimelineDebtItem.create(it, currentProduct)
            }
        }
    return transactions
}

/**
 * A shared tag matches only when the marker's tag id is non-null, so two untagged items never
 * match on tags. Names use the merchant title, falling back to the payee, compared ignoring case;
 * an empty name never matches. Otherwise the transaction income is converted into the marker
 * account's instrument at the transaction date, and a similarity of 0.2 or less accepts.
 */
private fun matchesIncome(moneyObject: ReminderMarker2, transaction: Transaction): Boolean {
    if (moneyObject.getFirstTag()?.id != null && moneyObject.getFirstTag()?.id == transaction.getFirstTag()?.id) {
        return true
    }
    val lowerMoneyObjectMerchantName = (moneyObject.merchant?.title ?: moneyObject.payee)?.lowercase()
    val lowerTransactionMerchantName = (transaction.merchant?.title ?: transaction.payee)?.lowercase()
    if (!lowerMoneyObjectMerchantName.isNullOrEmpty() && lowerMoneyObjectMerchantName == lowerTransactionMerchantName) {
        return true
    }
    val incomeConverted = moneyObject.incomeAccount.instrument.convert(
        sum = transaction.income,
        fromInstrument = transaction.incomeAccount.instrument,
        date = transaction.date,
    )
    return TransactionMatcher2.getAmountSimilarity(moneyObject.income, incomeConverted) <= 0.2
}

/**
 * Same three steps as matchesIncome, applied to the outcome side and the outcome account.
 */
private fun matchesOutcome(moneyObject: ReminderMarker2, transaction: Transaction): Boolean {
    if (moneyObject.getFirstTag()?.id != null && moneyObject.getFirstTag()?.id == transaction.getFirstTag()?.id) {
        return true
    }
    val lowerMoneyObjectMerchantName = (moneyObject.merchant?.title ?: moneyObject.payee)?.lowercase()
    val lowerTransactionMerchantName = (transaction.merchant?.title ?: transaction.payee)?.lowercase()
    if (!lowerMoneyObjectMerchantName.isNullOrEmpty() && lowerMoneyObjectMerchantName == lowerTransactionMerchantName) {
        return true
    }
    val outcomeConverted = moneyObject.outcomeAccount.instrument.convert(
        sum = transaction.outcome,
        fromInstrument = transaction.outcomeAccount.instrument,
        date = transaction.date,
    )
    return TransactionMatcher2.getAmountSimilarity(moneyObject.outcome, outcomeConverted) <= 0.2
}

private fun matchesTransfer(moneyObject: ReminderMarker2, transaction: Transaction): Boolean {
    // Rejected when neither the income account nor the outcome account is shared.
    if (moneyObject.incomeAccount.id != transaction.incomeAccount.id && moneyObject.outcomeAccount.id != transaction.outcomeAccount.id) {
        return false
    }
    // Both accounts shared: accepted without looking at amounts.
    if (moneyObject.incomeAccount.id == transaction.incomeAccount.id && moneyObject.outcomeAccount.id == transaction.outcomeAccount.id) {
        return true
    }
    // From here exactly one account is shared. Amounts are compared unconverted, and only when the
    // instruments are equal. A side with differing instruments cannot reject the transfer.
    if (moneyObject.incomeAccount.instrument.id == transaction.incomeAccount.instrument.id && TransactionMatcher2.getAmountSimilarity(moneyObject.income, transaction.income) > 0.2) {
        return false
    }
    if (moneyObject.outcomeAccount.instrument.id == transaction.outcomeAccount.instrument.id && TransactionMatcher2.getAmountSimilarity(moneyObject.outcome, transaction.outcome) > 0.2) {
        return false
    }
    return true
}

private fun matchesLoan(moneyObject: ReminderMarker2, transaction: Transaction): Boolean {
    // Rejected unless the transaction stays within one account or its income account is a debt or
    // cash account. Then the merchant name or the converted outcome amount decides.
    if (transaction.incomeAccount.id != transaction.outcomeAccount.id && transaction.incomeAccount.type != Account.Type.DEBT && transaction.incomeAccount.type != Account.Type.CASH) {
        return false
    }
    val lowerMoneyObjectMerchantName = (moneyObject.merchant?.title ?: moneyObject.payee)?.lowercase()
    val lowerTransactionMerchantName = (transaction.merchant?.title ?: transaction.payee)?.lowercase()
    if (!lowerMoneyObjectMerchantName.isNullOrEmpty() && lowerMoneyObjectMerchantName == lowerTransactionMerchantName) {
        return true
    }
    val compareSum = moneyObject.outcomeAccount.instrument.convert(
        sum = transaction.outcome,
        fromInstrument = transaction.outcomeAccount.instrument,
        date = transaction.date,
    )
    return TransactionMatcher2.getAmountSimilarity(moneyObject.outcome, compareSum) <= 0.2
}

private fun matchesDebt(moneyObject: ReminderMarker2, transaction: Transaction): Boolean {
    // Mirror of matchesLoan. This checks the outcome account's type and compares the converted
    // income amount.
    if (transaction.incomeAccount.id != transaction.outcomeAccount.id && transaction.outcomeAccount.type != Account.Type.DEBT && transaction.outcomeAccount.type != Account.Type.CASH) {
        return false
    }
    val lowerMoneyObjectMerchantName = (moneyObject.merchant?.title ?: moneyObject.payee)?.lowercase()
    val lowerTransactionMerchantName = (transaction.merchant?.title ?: transaction.payee)?.lowercase()
    if (!lowerMoneyObjectMerchantName.isNullOrEmpty() && lowerMoneyObjectMerchantName == lowerTransactionMerchantName) {
        return true
    }
    val compareSum = moneyObject.incomeAccount.instrument.convert(
        sum = transaction.income,
        fromInstrument = transaction.incomeAccount.instrument,
        date = transaction.date,
    )
    return TransactionMatcher2.getAmountSimilarity(moneyObject.income, compareSum) <= 0.2
}
