/*
 * Asks the suggestion API about imported transaction contexts, and uses two optional models to
 * recognise transfers and reminder duplicates. reportWarnings keys each eligible context by
 * transaction id or uniqueId, sends one batch and maps each returned Suggestion back by that key.
 * It resolves merchant, tag and account ids to managed objects through the shared
 * ManagedObjectContext. For transfers, prepare runs first and its return value comes back to
 * applyResult as `prepared`, while matchTransaction scores a candidate pair. When a model is null,
 * the methods that need it return null or return early without doing anything.
 */
package ru.dalretra.mobile.domain.plugin

import amount.Amount
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.dto.SuggestContract
import ru.dalretra.mobile.data.dto.Suggestion
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.maketransfer.TransferFinder
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import classification.DuplicateTransactionModel
import transfer.detection.TransferModel
import transfer.detection.TransferModel.TransferPart
import app.budget.Instrument2 as Instrument
import app.budget.Merchant2 as Merchant

/**
 * Requests merchant, payee, tag and transfer suggestions for imported transactions from the
 * DalreTra API and uses ML models to detect transfers between two transactions ([TransferModel])
 * and to match transactions against reminder markers ([DuplicateTransactionModel]).
 */
class MlSuggestionProcessor(
    private val context: ManagedObjectContext,
    private val dalreTraAPI: DalreTraAPI,
    private val analytics: AnalyticsTracker,
    transferModel: TransferModel?,
    reminderModel: DuplicateTransactionModel?
) : PluginTransactionHandler2 {
    /**
     * Nullable: prepare and matchTransaction return null, and applyResult returns at once, when no
     * transfer model was supplied.
     */
    private val transferModel: TransferModel?
    private val reminderModel: DuplicateTransactionModel?

    init {
        this.transferModel = transferModel
        this.reminderModel = reminderModel
    }

    /**
     * Contexts that fail needsSuggestion get an empty Suggestion straight away; the rest are
     * batched into one request keyed by transaction id, else uniqueId.
     */
    override fun reportWarnings(data: List<TransactionContext>, pluginId: String) {
        val request: MutableList<SuggestContract> = ArrayList()
        val map: MutableMap<String?, TransactionContext> = HashMap()
        for ((i, r) in data.withIndex()) {
            if (needsSuggestion(r)) {
                // Account, signed sum in account currency and invoice amount, taken from the
                // source side or, without a source account, from the negated target side.
                val (account, amount, amount1) = priceTriple(r)
                val key = r.transaction?.id ?: r.uniqueId
                // Duplicate keys fall back to the item's index
                val key1 = if (map.containsKey(key)) i.toString() else key
                map[key1] = r
                request.add(
                    SuggestContract(
                        id = key1,
                        accountId = account.id,
                        merchant = r.merchant?.let { merchant ->
                            SuggestContract.Merchant.fromPluginMerchant(merchant, pluginId)
                        },
                        date = r.transaction?.created ?: r.created,
                        sum = amount,
                        invoice = Amount(
                            sum = amount1.sum,
                            instrument = (amount1.instrument as Instrument)
                        ),
                        comment = r.suggestedName
                    )
                )
            } else {
                r.suggestion = TransactionContext.Suggestion()
            }
        }
        // An empty request means every context took the else branch and already holds an empty
        // Suggestion, so the API is not called.
        if (request.isEmpty()) {
            return
        }
        // On a null response the fallback loop below is skipped, so contexts that were sent keep
        // whatever suggestion they held before.
        val response: List<Suggestion>? = dalreTraAPI.suggest(request)
        if (response != null) {
            for (suggestion in response) {
                val merchantVenueId = suggestion.merchantVenueId
                // Suggestions whose id matches no key that was sent are ignored.
                val r: TransactionContext? = map[suggestion.id]
                if (r == null) {
                    continue
                }
                // Each id is resolved through the managed object context and cast to the expected
                // entity type.
                val merchant: Merchant? = suggestion.merchantId?.let { merchantId ->
                    context.getObject(ManagedObjectId(Model.fromClass(Merchant::class), merchantId)) as Merchant
                }
                val payee = suggestion.payee
                val tags: List<Tag>? = suggestion.tagIds?.map { tagId ->
                    context.getObject(ManagedObjectId(Model.fromClass(Tag::class), tagId)) as Tag
                }
                val transferAccounts: List<Account>? = suggestion.transfer?.accountIds?.map { accountId ->
                    context.getObject(ManagedObjectId(Model.fromClass(Account::class), accountId)) as Account
                }
                r.suggestion = TransactionContext.Suggestion(
                    merchantVenueId = merchantVenueId,
                    merchant = merchant,
                    payee = payee,
                    tag = tags,
                    transferAccounts = transferAccounts,
                    transferType = suggestion.transfer?.type
                )
            }
            // Contexts that were sent but got no suggestion back are given an empty one, so after
            // a non-null response every context has a suggestion.
            for (trContext in data) {
                if (trContext.suggestion == null) {
                    trContext.suggestion = TransactionContext.Suggestion()
                }
            }
        }
    }

    /**
     * A context is sent only if the account matches, the date is unchanged, any existing
     * transaction is usable, and there is a merchant or a suggested name to work from.
     */
    private fun needsSuggestion(r: TransactionContext): Boolean {
        if (r.hasAccountMismatch()) return false
        if (r.transaction?.hasDateChange() == true) return false
        if (r.transaction != null && !isUsableTransaction(r.transaction!!, r.merchantKey)) return false
        return r.merchant != null || r.suggestedName != null
    }

    /**
     * Only a suggested-transfer match gets a copy of its transaction; applyResult later receives
     * this copy as `prepared`, and any other context gets null.
     */
    override fun prepare(data: TransactionContext): Any? {
        transferModel ?: return null
        var originalContext: Transaction? = null
        if (data.transactionMatch?.reason == TransactionMatch.Reason.SUGGESTED_TRANSFER) {
            originalContext = TransferFinder.copyTransaction(data.transaction!!, context)
        }
        return originalContext
    }

    /**
     * Orientation depends on the existing transaction. When its income is positive, it is the
     * income part and the context's target side is the other part. Otherwise the context's source
     * side pairs with the transaction's outcome.
     */
    override fun matchTransaction(data: TransactionContext, transaction: Transaction): Boolean? {
        transferModel ?: return null
        val left1: TransferPart
        val right1: TransferPart
        if (transaction.income.signum() > 0) {
            left1 = TransferPart(
                date = transaction.date,
                created = transaction.created,
                source = transaction.source,
                accountType = transaction.incomeAccount.type,
                accountCreditLimit = transaction.incomeAccount.creditLimit,
                sum = transaction.income,
                payee = transaction.originalPayee,
                comment = transaction.comment
            )
            right1 = TransferPart(
                date = data.date,
                created = data.created,
                source = data.source,
                accountType = data.targetState.accountData.account!!.type,
                accountCreditLimit = data.targetState.accountData.account!!.creditLimit,
                sum = if (data.targetState.amountData?.instrument == transaction.incomeAccount.instrument) {
                    data.targetState.amountData!!.sum
                } else {
                    transaction.incomeAccount.instrument.convert(
                        data.targetState.amount,
                        fromInstrument = data.targetState.accountData.account!!.instrument,
                        date = data.date
                    )
                },
                payee = data.merchantKey,
                comment = data.suggestedName
            )
        } else {
            left1 = TransferPart(
                date = data.date,
                created = data.created,
                source = data.source,
                accountType = data.sourceState.accountData.account!!.type,
                accountCreditLimit = data.sourceState.accountData.account!!.creditLimit,
                sum = data.sourceState.amount,
                payee = data.merchantKey,
                comment = data.suggestedName
            )
            right1 = TransferPart(
                date = transaction.date,
                created = transaction.created,
                source = transaction.source,
                accountType = transaction.outcomeAccount.type,
                accountCreditLimit = transaction.outcomeAccount.creditLimit,
                sum = if (transaction.outcomeInvoice?.instrument
                    == data.sourceState.accountData.account!!.instrument
                ) {
                    transaction.outcomeInvoice!!.sum
                } else {
                    data.sourceState.accountData.account!!.instrument.convert(
                        transaction.outcome,
                        fromInstrument = transaction.outcomeAccount.instrument,
                        date = transaction.date
                    )
                },
                payee = transaction.originalPayee,
                comment = transaction.comment
            )
        }
        // The pair is passed as (right1, left1).
        return transferModel.predict(Pair(right1, left1))
    }

    /**
     * Runs only with a transfer model, a transaction on the context and a Transaction returned by
     * prepare. Both the prepared copy and the fresh copy are marked DELETED and lose their bank
     * ids.
     */
    override fun applyResult(
        data: TransactionContext,
        prepared: Any?,
        getTransactionCopy: (TransactionContext) -> Transaction
    ) {
        transferModel ?: return
        val transfer = data.transaction ?: return
        val droppingTransaction = prepared as? Transaction ?: return
        val initialTransaction = getTransactionCopy(data)
        droppingTransaction.state = MoneyOperation.State.DELETED
        droppingTransaction.incomeBankId = null
        droppingTransaction.outcomeBankId = null
        initialTransaction.state = MoneyOperation.State.DELETED
        initialTransaction.incomeBankId = null
        initialTransaction.outcomeBankId = null

        val incomeId: String
        val outcomeId: String
        // The dropped copy's type decides which id is reported as income. For example, if it is
        // INCOME, the copy from getTransactionCopy is reported as the outcome.
        if (droppingTransaction.type == MoneyObject.Type.INCOME) {
            incomeId = droppingTransaction.id
            outcomeId = initialTransaction.id
        } else {
            incomeId = initialTransaction.id
            outcomeId = droppingTransaction.id
        }
        // The tracked event carries the transfer model version next to the three ids.
        analytics.track(
            "tr.merge_transfer",
            mapOf(
                "transfer_id" to transfer.id,
                "income_id" to incomeId,
                "outcome_id" to outcomeId,
                "model" to transferModel.version
            )
        )
    }

    /**
     * The transaction and the marker are both reduced to features in the transaction's income
     * instrument at the transaction's date, so their converted sums are comparable.
     */
    override fun shouldSkip(transaction: Transaction, reminderMarker: ReminderMarker): Boolean? {
        val model = reminderModel ?: return null
        val currencyId = transaction.toInstrumentAmounts().incomeInstrument
        val date = transaction.date
        return model.predict(
            Pair(
                buildFeatures(transaction, currencyId, date),
                buildFeatures(reminderMarker, currencyId, date)
            )
        )
    }

    /**
     * Raw sums are kept next to sums converted into currencyId, together with account, payee,
     * first tag, merchant and, for transactions only, MCC.
     */
    private fun buildFeatures(
        operation: MoneyOperation,
        currencyId: Instrument,
        date: PlatformDate
    ): DuplicateTransactionModel.Transaction {
        // Payee falls back from the merchant title to the plain payee string; the MCC is null for
        // anything that is not a Transaction.
        val amounts = operation.toInstrumentAmounts()
        return DuplicateTransactionModel.Transaction(
            date = operation.date,
            outcome = amounts.outcome,
            outcomeConverted = currencyId.convert(
                sum = amounts.outcome,
                fromInstrument = amounts.outcomeInstrument,
                date = date
            ),
            outcomeAccountId = operation.outcomeAccount.id,
            outcomeAccountInstrumentId = amounts.outcomeInstrument.id,
            outcomeAccountType = operation.outcomeAccount.type,
            income = amounts.income,
            incomeConverted = currencyId.convert(
                sum = amounts.income,
                fromInstrument = amounts.incomeInstrument,
                date = date
            ),
            incomeAccountId = operation.incomeAccount.id,
            incomeAccountInstrumentId = amounts.incomeInstrument.id,
            incomeAccountType = operation.incomeAccount.type,
            payee = operation.merchant?.title ?: operation.payee,
            tagId = operation.getFirstTag()?.id,
            mcc = (operation as? Transaction)?.mcc,
            merchantId = operation.merchant?.id
        )
    }

    /**
     * True only when the transaction has neither a merchant nor a payee, while a non-empty payee
     * string is available.
     */
    private fun hasMerchantOrPayee(transaction: Transaction, payee: String?): Boolean =
        transaction.merchant == null && !payee.isNullOrEmpty() && transaction.payee.isNullOrEmpty()

    private fun priceTriple(r: TransactionContext): Triple<Account, Decimal, Amount<*>> {
        // The source side is preferred. Without amountData, the invoice is built from the plain
        // amount in the account's instrument.
        return if (r.sourceState.hasAccount) {
            Triple(
                r.sourceState.accountData.account!!,
                r.sourceState.amount,
                r.sourceState.amountData ?: Amount(
                    sum = r.sourceState.amount,
                    instrument = r.sourceState.accountData.account!!.instrument
                )
            )
        } else {
            // Target amounts are negated, so a target amount of 100 yields a sum of -100 and an
            // invoice of -100 in the same instrument.
            Triple(
                r.targetState.accountData.account!!,
                r.targetState.amount.negate(),
                r.targetState.amountData?.let { o ->
                    Amount(sum = o.sum.negate(), instrument = o.instrument)
                } ?: Amount(
                    sum = r.targetState.amount.negate(),
                    instrument = r.targetState.accountData.account!!.instrument
                )
            )
        }
    }

    /**
     * Usable means the date is unchanged, the transaction is not deleted, and at least one of
     * three holds: a payee could be filled in, it has no tags, or it is a balance correction.
     */
    private fun isUsableTransaction(transaction: Transaction, payee: String?): Boolean {
        return transaction.hasDateChange().not() &&
            transaction.state != MoneyOperation.State.DELETED &&
            (
                hasMerchantOrPayee(transaction, payee) ||
                    transaction.tag.isNullOrEmpty() ||
                    transaction.isBalanceCorrection
                )
    }
}
