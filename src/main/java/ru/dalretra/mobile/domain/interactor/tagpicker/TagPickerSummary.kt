/*
 * Builds suggestion parameters from stored transactions. summaryOfTransaction copies one
 * transaction's type, tag ids, signed amount, location and dates. summaryOfTransactions reads a
 * batch and keeps only what the batch agrees on: the first transaction's type, tags matching
 * position by position, and a sum only while every amount stays within 10% of the first. Both read
 * through the given ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.interactor.tagpicker

import app.suggest.SuggestParams
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero as hasValue

/**
 * Throws if no transaction with this id is stored, because the lookup result is force-unwrapped.
 */
fun summaryOfTransaction(context: ManagedObjectContext, id: String): SuggestParams {
    return loadSummary(context, id)
}

/**
 * At least one id must match a stored transaction, because the merge starts from the first fetched
 * one.
 */
fun summaryOfTransactions(context: ManagedObjectContext, ids: List<String>): SuggestParams {
    return mergeSummaries(context, ids)
}

private fun loadSummary(context: ManagedObjectContext, id: String): SuggestParams {
    // Filter that matches the transaction with the given id
    val model = Model.fromClass(Transaction::class)
    // The predicate is picked by the model that Transaction maps to; any model outside these
    // branches throws UnsupportedOperationException.
    val filter = when (model) {
        Model.ACCOUNT -> AccountPredicate(listOf(id))
        Model.COMPANY -> CompanyPredicate(listOf(id))
        Model.CONNECTION -> ConnectionPredicate(listOf(id))
        Model.INSTRUMENT -> InstrumentPredicate(listOf(id))
        Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(id))
        Model.MERCHANT -> MerchantPredicate(listOf(id))
        Model.NOTIFICATION -> NotificationPredicate(listOf(id))
        Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(id))
        Model.TAG -> TagPredicate(listOf(id))
        Model.TRANSACTION -> TransactionPredicate(listOf(id))
        Model.USER -> UserPredicate(listOf(id))
        else -> throw UnsupportedOperationException("could not create filter for model $model")
    }
    // Fetches at most one row with no property list and no sort; firstOrNull()!! turns an empty
    // result into a NullPointerException.
    val transaction = context.fetch(
        FetchRequest(
            entity = Transaction::class,
            filter = filter,
            properties = setOf(),
            sort = listOf(),
            fetchLimit = 1,
            fetchOffset = 0
        )
    ).firstOrNull()!! as Transaction
    val type = transaction.type
    val tag = transaction.tag?.map { it.id }
    // Expenses become negative and income stays positive: outcome 500 gives -500, while outcome 0
    // with income 300 gives 300.
    val sum = if (transaction.outcome.hasValue()) transaction.outcome.negate() else transaction.income
    val location = transaction.location
    val date = transaction.date
    val created = transaction.created
    return SuggestParams(type = type, tag = tag, sum = sum, location = location, date = date, created = created)
}

private fun mergeSummaries(context: ManagedObjectContext, ids: List<String>): SuggestParams {
    // Loads only the listed fields, which include the type, tags and amounts that the merge reads.
    val transactions = context.fetch(
        FetchRequest(
            entity = Transaction::class,
            filter = TransactionPredicate(ids),
            sort = listOf(),
            properties = setOf(
                MoneyOperation.id,
                MoneyObject.income,
                MoneyObject.incomeInstrument,
                MoneyObject.outcome,
                MoneyObject.tag,
                MoneyObject.type,
                Transaction.outcomeAccount,
                Transaction.incomeAccount
            ),
            fetchLimit = 0,
            fetchOffset = 0
        )
    ) as List<Transaction>

    val type = transactions.first().type
    var tag = transactions.first().tag
    // The first transaction's signed amount is the reference for every comparison; its type also
    // decides whether income or negated outcome is read for all.
    var sum: Decimal? = if (type == MoneyObject.Type.INCOME) transactions.first().income else transactions.first().outcome.negate()
    // The current time fills both date and created, and location stays null.
    val date = PlatformDate()
    for (t in transactions) {
        // Keep only the tags that every transaction has at the same position
        if (!tag.isNullOrEmpty()) {
            if (t.tag.isNullOrEmpty()) {
                tag = null
            } else {
                // Compares by index: tags [A, B, C] against [A, C] keep only A, since B meets C at
                // index 1 and C has no partner at index 2. Once tag is null or empty it stays so.
                tag = tag?.filterIndexed { i, it -> i < t.tag!!.size && t.tag!![i].id == it.id }
            }
        }

        // Drop the sum once the amounts differ by more than 10%
        if (sum != null) {
            val checkSum = if (type == MoneyObject.Type.INCOME) t.income else t.outcome.negate()
            // With reference -1000, an amount of -1080 gives 1.08 and keeps the sum, while -1150
            // gives 1.15 and clears it. Once cleared, later transactions are not checked.
            val proportion = checkSum.divide(sum).abs().toDouble()
            if (proportion > 1.1 || proportion < 0.9) {
                sum = null
            }
        }
    }
    return SuggestParams(
        type = type,
        location = null,
        date = date,
        created = date,
        tag = tag?.map { it.id },
        sum = sum ?: Decimal.ZERO,
    )
}
