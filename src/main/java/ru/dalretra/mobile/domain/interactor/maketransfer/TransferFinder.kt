/*
 * Finds transactions that could be the other half of a transfer for a given transaction, and
 * copies a transaction into a context. The income search compares the given transaction's outcome
 * side with income transactions on the user's active accounts, dated from the start of its day up
 * to four days after its date. The outcome search compares its income side with outcome
 * transactions from three days before to one day after. Both searches fetch the active accounts
 * first and return empty when there are none. They keep rows accepted by isSameTransferPair, which
 * relies on relativeDifference, and map them into TransactionVO.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import app.budget.Instrument2 as Instrument
import app.budget.Merchant2 as Merchant
import range.DateRange
import amount.Amount
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.startOfDay

/**
 * Stateless entry point whose public methods delegate to file-level private functions, so
 * getActiveAccounts and both searches share the same account filtering.
 */
object TransferFinder {
/**
 * Treats transaction as the outcome half and returns income transactions whose amounts fit its
 * outcome or outcome invoice, in the order the fetch produced.
 */
fun findIncomeTransfers(context: ManagedObjectContext, transaction: Transaction): List<TransactionVO> =
    searchIncomeTransfers(context, transaction)

/**
 * Mirror of findIncomeTransfers that treats transaction as the income half and returns outcome
 * transactions, with their sums negated.
 */
fun findOutcomeTransfers(context: ManagedObjectContext, transaction: Transaction): List<TransactionVO> =
    searchOutcomeTransfers(context, transaction)

/**
 * Unlike the searches, which always use the context's own user, this takes the user id explicitly.
 */
fun getActiveAccounts(context: ManagedObjectContext, userId: String): List<Account> =
    fetchActiveAccounts(context, userId)

/**
 * Inserts a new Transaction with a freshly generated UUID into context and then copies the fields
 * below, so the copy is a separate object rather than an alias of the source.
 */
fun copyTransaction(transaction: Transaction, context: ManagedObjectContext): Transaction {
    val copy = context.insert(
        ManagedObjectId(Model.fromClass(Transaction::class), UuidGenerator.newUuid()),
    ) as Transaction

    copy.created = transaction.created
    copy.viewed = transaction.viewed
    copy.source = transaction.source
    copy.hold = transaction.hold
    copy.date = transaction.date
    copy.income = transaction.income
    // Related accounts are looked up in context by the source's account ids, so the copy refers to
    // objects obtained from this context instead of taking the source's references directly.
    copy.incomeAccount = context.getObject(
        ManagedObjectId(Model.fromClass(Account::class), transaction.incomeAccount.id),
    ) as Account
    copy.incomeBankId = transaction.incomeBankId
    copy.incomeInvoice = transaction.incomeInvoice
    copy.outcome = transaction.outcome
    copy.outcomeAccount = context.getObject(
        ManagedObjectId(Model.fromClass(Account::class), transaction.outcomeAccount.id),
    ) as Account
    copy.outcomeBankId = transaction.outcomeBankId
    copy.outcomeInvoice = transaction.outcomeInvoice
    // A null merchant stays null; otherwise it is looked up by id in context, like the accounts.
    copy.merchant = transaction.merchant?.let {
        context.getObject(ManagedObjectId(Model.fromClass(Merchant::class), it.id)) as Merchant
    }
    copy.comment = transaction.comment
    copy.payee = transaction.payee
    // Each tag is looked up by id with the list order kept; a null tag list stays null.
    copy.tag = transaction.tag?.map {
        context.getObject(ManagedObjectId(Model.fromClass(Tag::class), it.id)) as Tag
    }
    copy.qrCode = transaction.qrCode
    copy.location = transaction.location
    copy.mcc = transaction.mcc
    copy.originalPayee = transaction.originalPayee
    copy.originalMerchantJson = transaction.originalMerchantJson
    copy.reminderMarker = transaction.reminderMarker

    return copy
}
}

/**
 * Only the user id goes into the predicate; the type and archive checks run in memory on the
 * fetched list.
 */
private fun fetchActiveAccounts(context: ManagedObjectContext, userId: String): List<Account> {
    // Debt accounts and archived accounts are dropped after fetching.
    return context.fetch(FetchRequest(Account::class, AccountPredicate(userId = userId))).filter { it.type != Account.Type.DEBT && !it.isArchived }
}

private fun searchIncomeTransfers(
    context: ManagedObjectContext,
    transaction: Transaction,
): List<TransactionVO> {
    // The account list is fetched for the context's user. Debt and
    // archived accounts are excluded. If no accounts remain, no fetch is made and the result is
    // empty.
    val accounts = fetchActiveAccounts(context, context.user.id).map { it.id }.toSet()
    if (accounts.isEmpty()) return emptyList()

    // The window starts at the start of the transaction's day but ends four days after its exact
    // time; a transaction at 15:00 on day 1 gives a window from 00:00 on day 1 to 15:00 on day 5.
    val dateRange = DateRange(
        transaction.date.startOfDay(),
        transaction.date.addDays(4),
    )
    val filter = TransactionFilter(
        type = MoneyObject.Type.INCOME,
        date = dateRange,
        incomeAccountIds = accounts,
    )
    // The sort by date and then creation time is kept by the filter and map that follow, since
    // neither reorders the list.
    val fetchRequest = FetchRequest(
        Transaction::class,
        filter,
        propertiesToFetch = setOf(
            MoneyOperation.dateProperty(),
            MoneyObject.incomeProperty(),
            MoneyObject.incomeAccountProperty(),
            Transaction.getIncomeInvoiceGetter(),
            MoneyObject.tagProperty(),
        ),
        sortDescriptors = listOf(
            SortDescriptor(MoneyOperation.dateProperty(), false),
            SortDescriptor(Transaction.getCreatedGetter(), false),
        ),
        limit = 0,
        offset = 0,
    )
    // The given transaction supplies the outcome side and each candidate supplies the income side,
    // each wrapped with its account instrument for the currency check. With no invoices, an
    // outcome of 100 matches incomes from 90 to 100 in the same instrument: 90 gives (100−90)/100
    // = 0.1, while 89 gives 0.11 and 101 fails outcome ≥ income.
    val incomeTransactions = context.fetch(fetchRequest).filter {
        isSameTransferPair(
            Amount(transaction.outcome, transaction.outcomeAccount.instrument),
            transaction.outcomeInvoice,
            Amount(it.income, it.incomeAccount.instrument),
            it.incomeInvoice,
        )
    }
    return incomeTransactions.map {
        TransactionVO(
            id = it.id,
            category = it.getFirstTag()?.title,
            account = it.incomeAccount.title,
            sum = it.incomeInvoice?.let {
                // Here `it` is the invoice, shadowing the transaction. The sum uses the invoice
                // amount and instrument when an invoice exists, and otherwise the income in the
                // account's instrument.
                Amount(it.sum, it.instrument.toData())
            } ?: Amount(it.income, it.incomeAccount.instrument.toData()),
            date = it.date,
            accountType = it.incomeAccount.type,
            companyId = it.incomeAccount.company?.id,
        )
    }
}

private fun searchOutcomeTransfers(
    context: ManagedObjectContext,
    transaction: Transaction,
): List<TransactionVO> {
    // The account list is fetched for the context's user.
    val accounts = fetchActiveAccounts(context, context.user.id).map { it.id }.toSet()
    if (accounts.isEmpty()) return emptyList()

    // This window runs from three days before the given transaction's exact time to one day after
    // it; neither end is moved to the start of a day.
    val dateRange = DateRange(
        transaction.date.addDays(-3),
        transaction.date.addDays(1),
    )
    val filter = TransactionFilter(
        type = MoneyObject.Type.OUTCOME,
        date = dateRange,
        outcomeAccountIds = accounts,
    )
    val fetchRequest = FetchRequest(
        Transaction::class,
        filter,
        propertiesToFetch = setOf(
            MoneyOperation.dateProperty(),
            MoneyObject.outcomeProperty(),
            MoneyObject.outcomeAccountProperty(),
            Transaction.getOutcomeInvoiceGetter(),
            MoneyObject.tagProperty(),
        ),
        sortDescriptors = listOf(
            SortDescriptor(MoneyOperation.dateProperty(), false),
            SortDescriptor(Transaction.getCreatedGetter(), false),
        ),
        limit = 0,
        offset = 0,
    )
    // The roles are swapped here: each candidate supplies the outcome side and the given
    // transaction the income side. The outcome ≥ income rule and the divisor in relativeDifference
    // therefore stay on the outgoing part.
    val outcomeTransactions = context.fetch(fetchRequest).filter {
        isSameTransferPair(
            Amount(it.outcome, it.outcomeAccount.instrument),
            it.outcomeInvoice,
            Amount(transaction.income, transaction.incomeAccount.instrument),
            transaction.incomeInvoice,
        )
    }

    return outcomeTransactions.map {
        TransactionVO(
            id = it.id,
            category = it.getFirstTag()?.title,
            account = it.outcomeAccount.title,
            sum = it.outcomeInvoice?.let {
                // Outcome sums are negated so the value object holds outgoing amounts as negative,
                // whether they come from the invoice or the account amount.
                Amount(it.sum.negate(), it.instrument.toData())
            } ?: Amount(it.outcome.negate(), it.outcomeAccount.instrument.toData()),
            date = it.date,
            accountType = it.outcomeAccount.type,
            companyId = it.outcomeAccount.company?.id,
        )
    }
}

/**
 * Проверяет, могут ли две части составлять один перевод: расходная часть задаётся
 * [outcome] (сумма и инструмент счёта) и необязательным инвойсом [outcomeInvoice],
 * доходная часть — [income] и [incomeInvoice].
 */
private fun isSameTransferPair(
    outcome: Amount<Instrument>,
    outcomeInvoice: Amount<Instrument>?,
    income: Amount<Instrument>,
    incomeInvoice: Amount<Instrument>?,
): Boolean {
    // Основное условие: одна валюта, сумма дохода не больше расхода и отличается не более чем на 10%.
    // Достаточное условие: инвойс расхода в той же валюте и с близкой суммой, что доход, при этом у дохода нет инвойса.
    // Достаточное условие (инвертированное): у расхода нет инвойса, расход в той же валюте и с близкой суммой, что инвойс дохода.
    return outcome.instrument.id == income.instrument.id &&
        relativeDifference(outcome.sum, income.sum) <= 0.1 &&
        outcome.sum >= income.sum ||
        outcomeInvoice != null &&
        incomeInvoice == null &&
        outcomeInvoice.instrument.id == income.instrument.id &&
        relativeDifference(outcomeInvoice.sum, income.sum) <= 0.1 ||
        outcomeInvoice == null &&
        incomeInvoice != null &&
        outcome.instrument.id == incomeInvoice.instrument.id &&
        relativeDifference(outcome.sum, incomeInvoice.sum) <= 0.1
}

/**
 * Returns |a − b| / |a| as a Double, measured against the first argument, so the result is
 * asymmetric. For a = 100 and b = 90 it is 0.1, but for a = 90 and b = 100 it is about 0.111.
 * Callers always pass the outcome-side amount first.
 */
private fun relativeDifference(a: Decimal?, b: Decimal?): Double {
    // A missing or zero amount yields 1.0, which is above the 0.1 threshold in isSameTransferPair,
    // so such amounts never pair.
    if (a == null || b == null || a.signum() == 0 || b.signum() == 0) return 1.0
    // Equal values return zero without dividing.
    if (a == b) return 0.0
    return (a.subtract(b).divide(a)).abs().toDouble()
}
