/*
 * Turns plugin-supplied transactions into TransactionContext items, validates them, matches them
 * against stored transactions and writes new or updated Transaction entities into the
 * ManagedObjectContext. Afterwards it reconciles account balances from what was written. Input
 * flows through validateTransactions or mapValidTransactions into mapTransactions and
 * createTransactionData, and from there through addTransactions into createOrUpdateTransaction and
 * applyBalanceCorrections. One MatchIndex is shared by the handler and both matchers, so a match
 * recorded at one stage is excluded from queries and corrections at later stages. Validation
 * errors are strings carrying a __transaction_id__ placeholder, which is replaced with the
 * transaction's id before they are returned.
 */
package ru.dalretra.mobile.domain.plugin

import amount.Amount
import range.DateRange as Range
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.data.plugin.PluginTransaction
import ru.dalretra.mobile.domain.interactor.maketransfer.TransferFinder
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2 as TransactionPredicate
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionHelper
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionServiceFactory
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.CryptoUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.formatDateTime
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.platform.isNullOrZero
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.platform.toIdString
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.util.Either

/**
 * isStrict decides whether correction notifications on accounts are kept up to date and whether an
 * unapplied correction is still reported. applyReminders turns reminder matching on or off.
 * callback may be null, so every progress message is optional.
 */
class PluginTransactionHandler(
    context: ManagedObjectContext,
    accountHandlerFactory: PluginEnvironmentFactory,
    private val resources: LocalizedStrings,
    private val suggestService: PluginTransactionHandler2,
    cryptoUtils: CryptoUtils,
    private val pluginId: String,
    correctionServiceFactory: BalanceCorrectionServiceFactory,
    private val transactionSource: Transaction.Source,
    private val callback: PluginSession?,
    private val isStrict: Boolean,
    private val applyReminders: Boolean,
) {
    /**
     * The lazy initializer is built from the factory and this handler. The first read runs it, and
     * that read already happens while transactionHelper is constructed below.
     */
    val accountHandler by lazy(PluginTransactionHandlerAccountHandlerClosure2(accountHandlerFactory, this))
    val context = context
    /**
     * Produces stored ids and temporary bank ids scoped to pluginId, and answers isNotRegistered
     * for the id rules in updateTransactionIds.
     */
    private val transactionIdHelper = TransactionIdFactory(cryptoUtils, pluginId)
    private val transactionHelper = PluginTransactionHelper(context, resources, accountHandler)
    /**
     * One registry is passed to both matchers and read here. Its getMatchedIds result later keeps
     * already matched transactions out of hold searches and balance corrections.
     */
    private val matchRegistry = MatchIndex()
    private val transactionMatcher = TransactionMatcher(context, matchRegistry, transactionHelper, accountHandler, suggestService)
    /**
     * For each matched reminder, the callback writes the item. It passes a copy of the item's
     * current transaction, or null when there is none, to createOrUpdateTransaction; null makes
     * that method insert a new transaction.
     */
    private val reminderMarkerMatcher = ReminderMarkerMatcher(
        context,
        matchRegistry,
        suggestService,
        { createOrUpdateTransaction(it.transaction?.let { current -> TransferFinder.copyTransaction(current, context) }, it) },
    )
    private val correctionService = correctionServiceFactory.create(context)
    /**
     * Both dates are fixed when the handler is created. defaultDate dates corrections for existing
     * accounts and correction notifications. todayStart anchors every date window used in hold
     * searches.
     */
    private var defaultDate: PlatformDate = PlatformDate()
    private var todayStart: PlatformDate = PlatformDate().startOfDay()

    // Drops invoices whose instrument is unknown, keeping their sum as the movement sum
    fun dropUnknownInvoices(pluginTransaction: PluginTransaction): PluginTransaction {
        var opIncome = pluginTransaction.movements.first
        var opOutcome: PluginTransaction.Movement? = pluginTransaction.movements.second

        if (opIncome.invoice != null && accountHandler.findAccount(opIncome.invoice!!.instrument) == null) {
            // An explicit sum wins. The invoice sum is used only when sum is null, so the movement
            // never ends up with neither field.
            val sum = opIncome.sum ?: opIncome.invoice!!.sum
            opIncome = opIncome.copy(invoice = null, sum = sum)
        }

        if (opOutcome?.invoice != null && accountHandler.findAccount(opOutcome.invoice!!.instrument) == null) {
            val sum = opOutcome.sum ?: opOutcome.invoice!!.sum
            opOutcome = opOutcome.copy(invoice = null, sum = sum)
        }
        // The original object is returned when neither side changed. The copied movements are
        // compared by value, so an unchanged transaction is never rebuilt.
        return (if (opIncome != pluginTransaction.movements.first || opOutcome != pluginTransaction.movements.second) {
            pluginTransaction.copy(movements = opIncome to opOutcome)
        } else {
            pluginTransaction
        })
    }

    fun mapValidTransactions(transactions: List<PluginTransaction>): List<TransactionContext> {
        // With skipInvalid set, mapTransactions never returns Left, so invalid items are silently
        // dropped instead of stopping the batch.
        return (mapTransactions(transactions, true) as Either.Right).value
    }

    /**
     * For items where a side lacks a balance, fills that side with the suggested transfer accounts
     * of the right instrument and sends those items back through stored-transaction matching.
     * Items it cannot fill are returned unchanged, ahead of the rematched ones.
     */
    private fun matchTransfersByAccount(data: List<TransactionContext>): List<TransactionContext> {
        val matchedTransactions = mutableListOf<TransactionContext>()
        val transactionsToMatch = mutableListOf<TransactionContext>()
        for (t in data) {
            // The condition reduces to "not both sides have a balance". Items balanced on both
            // sides get no transfer suggestions.
            val suggestedAccounts = if (!(t.sourceState.hasBalance() && t.targetState.hasBalance()) && (!t.sourceState.hasBalance() || !t.targetState.hasBalance())) {
                t.suggestion?.transferAccounts
            } else {
                null
            }
            // Debt accounts and accounts whose id passes isValidName are left out. The candidates
            // that remain are grouped by instrument.
            val instrumentToAccount = suggestedAccounts
                ?.filter { it.type != Account.Type.DEBT && !accountHandler.isValidName(it.id) }
                ?.groupBy { it.instrument }
            if (instrumentToAccount.isNullOrEmpty()) {
                matchedTransactions.add(t)
                continue
            }
            // opWithCash is the side with a balance. When neither side has one, the target is
            // treated as the known side and the source is the side that gets filled.
            val opWithCash = (if (t.sourceState.hasBalance()) t.sourceState else t.targetState)
            val op = (if (t.sourceState.hasBalance()) t.targetState else t.sourceState)

            // The invoice instrument is tried first, then the account instrument. For example, a
            // RUB account with a USD invoice selects USD candidates if any exist.
            val selectedInstrumentAccounts = opWithCash.amountData?.let { out ->
                instrumentToAccount[out.instrument]
            } ?: instrumentToAccount[opWithCash.accountData.instrument]
            if (selectedInstrumentAccounts == null) {
                matchedTransactions.add(t)
                continue
            }

            // The new state holds every candidate of that instrument as options. It is typed CASH
            // only for a "cash" transfer suggestion, which resolveCashAccount later narrows to one
            // account.
            val state = PluginAccountState()
            state.instrument = selectedInstrumentAccounts.first().instrument
            state.options = selectedInstrumentAccounts.toSet()
            state.type = if (t.suggestion?.transferType == "cash") Account.Type.CASH else null

            val amount: Decimal
            var isForeignCurrency = false
            // When the candidates share the invoice instrument, the invoice sum is used directly,
            // e.g. 10 USD for a USD account. Otherwise finalAmount, the sum without fee, is used
            // and the overridden flag is carried over.
            if (state.instrument == opWithCash.amountData?.instrument) {
                amount = opWithCash.amountData!!.sum
            } else {
                isForeignCurrency = opWithCash.overridden
                amount = opWithCash.finalAmount
            }
            // A zero amount cannot form a transfer, so the item passes through unmatched.
            if (!amount.isNotZero()) {
                matchedTransactions.add(t)
                continue
            }
            // The unresolved side is overwritten with the candidate state and amount;
            // matchWithStoredTransactions then works on the modified item.
            op.accountData = state
            op.amountData = null
            op.amount = amount
            op.overridden = isForeignCurrency
            transactionsToMatch.add(t)
        }
        return matchedTransactions + transactionMatcher.matchWithStoredTransactions(transactionsToMatch)
    }

    /**
     * Returns the first error with its transaction id filled in, or null once every item has been
     * added. Nothing is written when any item fails.
     */
    fun validateTransactions(transactions: List<PluginTransaction>) =
        when (val result = mapTransactions(transactions)) {
            is Either.Left -> result.value
            is Either.Right -> {
                addTransactions(result.value)
                null
            }
        }

    fun addTransactions(data: List<TransactionContext>) {
        // Items whose ids already exist are kept out of matching and balance correction, but they
        // are still written by the loop below, which walks all of data.
        val matched = transactionMatcher.removeDataWithExistingIds(data)
        var accounts: List<TransactionContext> = ArrayList()
        if (matched.isNotEmpty()) {
            accounts = transactionMatcher.matchWithStoredTransactions(matched)
        }
        // Warnings are reported for the whole input, including items removed above.
        suggestService.reportWarnings(data, pluginId)
        if (accounts.isNotEmpty()) {
            accounts = matchTransfersByAccount(accounts)
        }
        if (applyReminders) {
            reminderMarkerMatcher.matchReminders(accounts)
        }

        // Every item is written, in mapTransactions' date order. Each write relies on the matches
        // recorded so far.
        for (transaction in data) {
            resolveCashAccount(transaction)
            if (transaction.transaction == null) {
                // When no stored transaction was matched, a transaction already linked to this
                // item's reminder marker is reused and recorded as a planned transfer.
                matchRegistry.getTransactionForMarker(transaction.instrument)?.let { managedTran ->
                    matchRegistry.applyMatch(
                        transaction,
                        TransactionMatch(managedTran, TransactionMatch.Reason.PLANNED_TRANSFER)
                    )
                }
            }
            // The snapshot is taken before the write so applyResult can compare against it. Its
            // callback passes null, so any extra transaction it needs is always newly inserted.
            val snapshot = suggestService.prepare(transaction)
            val newTransaction = createOrUpdateTransaction(transaction.transaction, transaction)
            // The result is registered as NEW_TRANSACTION even when an existing transaction was
            // updated, so its id joins getMatchedIds.
            matchRegistry.applyMatch(transaction, TransactionMatch(newTransaction, TransactionMatch.Reason.NEW_TRANSACTION))

            suggestService.applyResult(transaction, snapshot) { createOrUpdateTransaction(null, it) }
        }
        // Only the items that became new transactions move the balances; those matched to stored
        // transactions are already in them.
        applyBalanceCorrections(accounts)
    }

    /**
     * Sums per account what the written transactions change, lets normalizeParams turn that into
     * per-account differences, and then reduces each difference in order. The steps are: spread it
     * over converted amounts, delete one exactly matching hold, delete recent holds, add a
     * correction transaction, or edit the balance directly. In strict mode it finally updates or
     * clears the account's correction notification.
     */
    private fun applyBalanceCorrections(data: List<TransactionContext>) {
        val balanceByAccount = HashMap<Account, Decimal>()
        val loseByAccount = HashMap<Account, Decimal>()
        val processedTransactions = HashSet<Transaction>()
        // Marks every account that appears on a side carrying a bank id. Only marked accounts may
        // have recent holds removed below.
        val isEmptyAccount = HashMap<Account, Boolean>()
        for (t in data) {
            if (t.sourceState.accountId != null && t.sourceState.accountData.account != null) {
                isEmptyAccount[t.sourceState.accountData.account!!] = true
            }
            if (t.targetState.accountId != null && t.targetState.accountData.account != null) {
                isEmptyAccount[t.targetState.accountData.account!!] = true
            }
            // addTransactions has written a transaction for every item, so the assertion holds for
            // data passed from there.
            val managedTran = t.transaction!!
            // Converted amounts are collected before the duplicate check, so a transaction shared
            // by several items adds to loseByAccount once per item.
            if (isOutcomeAccountMatched(t)) {
                loseByAccount.addDelta(managedTran.incomeAccount, managedTran.income)
            }
            if (isIncomeAccountMatched(t)) {
                loseByAccount.addDelta(managedTran.outcomeAccount, Decimal.ZERO - managedTran.outcome)
            }
            // The balance deltas of each transaction are added only once, however many items point
            // to it.
            if (!processedTransactions.contains(managedTran)) {
                processedTransactions.add(managedTran)
            } else {
                continue
            }
            // A debt income account gets the outcome converted from the outcome account's
            // instrument into its own, rather than the stored income.
            val incomeTran =
                if (managedTran.incomeAccount.type == Account.Type.DEBT) convert(
                    managedTran.incomeAccount.instrument,
                    managedTran.outcome,
                    managedTran.outcomeAccount.instrument,
                    managedTran.date
                ) else managedTran.income
            // Fees are booked on their own accounts: the source-side fee is subtracted and the
            // target-side fee is added.
            if (t.sourceState.feeAccount != null) {
                balanceByAccount.addDelta(t.sourceState.feeAccount!!, Decimal.ZERO - t.sourceState.fee)
            }
            balanceByAccount.addDelta(managedTran.incomeAccount, incomeTran)
            val outcomeTran =
                if (managedTran.outcomeAccount.type == Account.Type.DEBT) convert(
                    managedTran.outcomeAccount.instrument,
                    managedTran.income,
                    managedTran.incomeAccount.instrument,
                    managedTran.date
                ) else managedTran.outcome
            if (t.targetState.feeAccount != null) {
                balanceByAccount.addDelta(t.targetState.feeAccount!!, t.targetState.fee)
            }
            balanceByAccount.addDelta(managedTran.outcomeAccount, Decimal.ZERO - outcomeTran)
        }

        // The keys of the returned map carry the account and an optional reported balance; the
        // values are the differences handled below. accountHandler.getPreferences maps account ids
        // to the ids shown in messages.
        val balances = accountHandler.normalizeParams(balanceByAccount)
        val instrumentIdToId = accountHandler.getPreferences()
        for (balance in balances) {
            val account = balance.key.account!!
            val accountId = instrumentIdToId[account.id]
            var diff = balance.value
            // A difference within 10% of the converted amounts is treated as conversion drift and
            // spread over them. For example, a diff of 3 against 50 gives 0.06 ≤ 0.1, so the
            // amounts are adjusted and diff becomes 0.
            if (diff.isNotZero() && !loseByAccount[account].isNullOrZero()) {
                if ((diff / loseByAccount[account]!!).abs() <= Decimal(0.1)) {
                    distributeLeftoverDiff(data, account, diff, loseByAccount[account]!!)
                    diff = Decimal.ZERO
                }
            }
            // A positive difference may be explained by a pending hold
            if (diff.isNotZero() && diff.signum() > 0) {
                // Looks for at most one planned outflow from the last 31 days whose outcome lies
                // between diff and diff + 0.01, newest first.
                val transactions = findPlannedTransactions(account, todayStart.addDays(-31), diff, 1)
                val tran = transactions.firstOrNull()
                if (tran != null) {
                    // The hold is deleted and its outcome bank id cleared, and diff shrinks by its
                    // outcome.
                    tran.state = MoneyOperation.State.DELETED
                    tran.outcomeBankId = null
                    diff = diff - tran.outcome
                    callback?.finish()
                    callback?.setMessage("Удаляем холд ${tran.created.formatDateTime()}, счет #$accountId, -${tran.outcome}")
                }
            }

            // The search starts one day after the later of a week ago and the first item's date.
            // Matching holds are then deleted newest first while diff still covers them.
            if (diff.isNotZero() && diff.signum() > 0 && isEmptyAccount[account] ?: false) {
                val transactions = findPlannedTransactions(
                    account,
                    maxOf(todayStart.addDays(-7), data.first().date).addDays(1)
                )
                var index = 0
                // Deletion stops at the first hold larger than what is left, even if older,
                // smaller holds would fit. For example, diff 150 with holds 100 and 80 deletes 100
                // and keeps 80, leaving diff at 50.
                while (index < transactions.size && (diff - transactions[index].outcome).signum() >= 0) {
                    transactions[index].state = MoneyOperation.State.DELETED
                    transactions[index].incomeBankId = null
                    transactions[index].outcomeBankId = null
                    diff = diff - transactions[index].outcome
                    callback?.finish()
                    callback?.setMessage("Удаляем холд ${transactions[index].created.formatDateTime()}, счет #$accountId, -${transactions[index].outcome}")
                    index++
                }
            }

            if (diff.isNotZero()) {
                // Every id matched in this run is excluded, so the correction service leaves the
                // transactions just written untouched.
                val date = getBalanceCorrectionDate(data, account)
                val tran = correctionService.applyBalanceCorrection(
                    account, diff, date,
                    matchRegistry.getMatchedIds().map { ManagedObjectId(Model.fromClass(Transaction::class), it) }, transactionSource, isStrict
                )
                // In strict mode a message is shown only when the service returned a transaction.
                // A returned DELETED transaction is reported with the sign of diff flipped.
                if (tran != null || !isStrict) {
                    callback?.finish()
                    if (tran?.state == MoneyOperation.State.DELETED) {
                        callback?.setMessage("Удаляем корректировку ${tran.created.formatDateTime()}, счет #$accountId, ${if (diff.signum() < 0) "+" else ""}${diff.negate()}")
                    } else {
                        callback?.setMessage("Добавляем корректировку ${(tran?.created ?: date).formatDateTime()}, счет #$accountId, ${if (diff.signum() > 0) "+" else ""}$diff")
                    }
                }

                // diff is kept only when no correction was made and corrections are not DISABLED.
                // With DISABLED, the difference is written straight into account.balance.
                if (tran != null) {
                    diff = Decimal.ZERO
                } else if (account.balanceCorrectionType == Account.BalanceCorrectionType.DISABLED) {
                    account.balance = account.balance - diff
                    diff = Decimal.ZERO
                }
            }

            if (isStrict) {
                // A notification is kept only when a balance was reported and the account asks for
                // correction requests. Otherwise any pending correction is cleared. diff may
                // already be zero at this point.
                if (balance.key.balance != null && account.balanceCorrectionType == Account.BalanceCorrectionType.REQUEST) {
                    val isNotificationUpdated = BalanceCorrectionHelper.applyDiff(
                        account,
                        defaultDate,
                        diff,
                        transactionSource
                    )
                    BalanceCorrectionHelper.clearStaleCorrection(account, defaultDate)
                    if (isNotificationUpdated) {
                        callback?.finish()
                        callback?.setMessage("Добавляем уведомление о корректировке, счет #$accountId, ${if (diff.signum() > 0) "+" else ""}$diff")
                    }
                } else {
                    BalanceCorrectionHelper.clearBalanceCorrection(account)
                }
            }
        }
    }

    /**
     * Narrows a CASH-typed unresolved side to a single account. It tries the default account if it
     * is among the options, then the only non-archived option with no role or the current user's
     * role, then the account createAccount returns for the other side. When none of these yields
     * exactly one account, the options are left as they are.
     */
    private fun resolveCashAccount(t: TransactionContext) {
        if (isAccountResolved(t.sourceState) && isAccountResolved(t.targetState)) return
        val isIncomeResolved = t.sourceState.accountData.account != null
        // When the source has an account, the target is the side to resolve. Otherwise the source
        // is, and the target is then expected to hold an account.
        val accountForCash = if (isIncomeResolved) t.targetState else t.sourceState
        val accountState = accountForCash.accountData
        if (Account.Type.CASH != accountState.type) return
        val matched = accountState.options

        val cash = accountHandler.getDefaultAccount()
        if (cash != null && matched.contains(cash)) {
            accountState.options = setOf(cash)
            return
        }

        var cashAccounts = matched.filter {
            !it.isArchived &&
                (it.role == null || it.role == context.user)
        }
        if (cashAccounts.size != 1) {
            val outcomeMerchantInstrument = accountState.instrument
            val resolvedAccount =
                if (isIncomeResolved) t.sourceState.accountData.account!! else t.targetState.accountData.account!!
            val opToCheck = accountHandler.createAccount(
                resolvedAccount.id,
                isIncomeResolved,
                outcomeMerchantInstrument,
            )
            // The proposed account is used only when it differs from the resolved side, so both
            // sides never get the same account.
            if (opToCheck != null && opToCheck.id != resolvedAccount.id) {
                cashAccounts = listOf(opToCheck)
            }
        }
        if (cashAccounts.size == 1) {
            accountState.options = setOf(cashAccounts.first())
        }
    }

    private fun isAccountResolved(it: TransactionContext.AccountState): Boolean {
        // A side counts as resolved with an account set, or with one option or none.
        return it.accountData.account != null || it.accountData.options.size <= 1
    }

    /**
     * Fetches approved, INSERTED placeholder transactions that take money out of this account with
     * practically zero income. Only transactions not yet matched, dated from fromDate up to
     * tomorrow's start, are included. They are sorted newest date first and, within a day, oldest
     * creation first. Without decimal the outcome range is open, and limit is passed straight to
     * FetchRequest.
     */
    private fun findPlannedTransactions(
        account: Account,
        fromDate: PlatformDate,
        decimal: Decimal? = null,
        limit: Int = 0
    ): List<Transaction> {
        val predicate = TransactionPredicate(
            excludedIds = matchRegistry.getMatchedIds(),
            date = Range(fromDate, todayStart.addDays(1)),
            income = Range(Decimal.ZERO, Decimal("0.01")),
            incomeAccountIds = listOf(account.id),
            outcome = if (decimal == null) Range() else Range(
                decimal,
                decimal + Decimal("0.01")
            ),
            outcomeAccountIds = listOf(account.id),
            approved = true,
            placeholder = true,
            states = listOf(MoneyOperation.State.INSERTED),
        )
        val sortOreder = listOf(
            SortDescriptor(MoneyOperation.dateProperty(), false),
            SortDescriptor(Transaction.getCreatedGetter(), true),
        )
        return context.fetch(
            FetchRequest(
                Transaction::class,
                predicate,
                emptySet(),
                sortOreder,
                limit,
                0,
            )
        )
    }

    // Spreads the balance difference over the matched transactions in proportion to their amounts
    private fun distributeLeftoverDiff(
        data: List<TransactionContext>,
        managedAccount: Account,
        incomeDiff: Decimal,
        outcomeAccountDiff: Decimal
    ) {
        // Only items whose converted side sits on this account are adjusted. Each item except the
        // last gets its amount times ratio, rounded to 2 places; the last gets whatever remains,
        // so rounding never changes the total. For example, diff 3 over incomes 100 and 50: the
        // ratio is 0.02, the first gets +2.00 and the last +1.
        val dataToApply = data.filter {
            (isOutcomeAccountMatched(it) && it.transaction!!.incomeAccount == managedAccount) ||
                (isIncomeAccountMatched(it) && it.transaction!!.outcomeAccount == managedAccount)
        }
        var dataLeft = Decimal.ZERO - incomeDiff
        val ratio = incomeDiff / outcomeAccountDiff
        for (index in dataToApply.indices) {
            val t = dataToApply[index].transaction!!
            if (isOutcomeAccountMatched(dataToApply[index]) && t.incomeAccount == managedAccount) {
                val income = if (index < dataToApply.size - 1) (t.income * ratio).setScale(
                    2,
                    RoundingMode.HALF_UP
                ) else Decimal.ZERO - dataLeft
                t.income = t.income + income
                dataLeft = dataLeft + income
            }
            if (isIncomeAccountMatched(dataToApply[index]) && t.outcomeAccount == managedAccount) {
                val outcome = if (index < dataToApply.size - 1) (t.outcome * ratio).setScale(
                    2,
                    RoundingMode.HALF_UP
                ) else dataLeft
                t.outcome = t.outcome + outcome
                dataLeft = dataLeft - outcome
            }
        }
    }

    /**
     * True for a transaction inserted in this context whose source amount came from conversion and
     * whose income account is the source account.
     */
    private fun isOutcomeAccountMatched(it: TransactionContext) =
        it.transaction!!.isInserted && it.sourceState
            .overridden && it.sourceState.accountData.account == it.transaction!!.incomeAccount

    private fun isIncomeAccountMatched(it: TransactionContext) =
        it.transaction!!.isInserted && it.targetState
            .overridden && it.targetState.accountData.account == it.transaction!!.outcomeAccount

    /**
     * An existing account is corrected at defaultDate. A newly inserted account is corrected one
     * day before the earliest item touching it, at most todayStart; for example, items on the 10th
     * and 12th give the 9th.
     */
    private fun getBalanceCorrectionDate(data: List<TransactionContext>, account: Account): PlatformDate {
        var date = defaultDate
        if (account.isInserted) {
            date = todayStart.addDays(1)
            for (t in data) {
                if ((t.sourceState.accountData.account == account || t.targetState.accountData.account == account) && (t.date < date)) {
                    date = t.date
                }
            }
            date = date.addDays(-1)
        }
        return date
    }

    /**
     * position keeps each item's input index before sorting, and correction items are dropped.
     * Without skipInvalid the first invalid item ends the whole call with its error.
     */
    private fun mapTransactions(
        pluginTransactions: List<PluginTransaction>,
        skipInvalid: Boolean = false
    ): Either<String, List<TransactionContext>> {
        val data = ArrayList<TransactionContext>(pluginTransactions.size)
        for ((index, transaction) in pluginTransactions.withIndex()) {
            when (val result = createTransactionData(transaction)) {
                is Either.Right -> {
                    result.value.position = index
                    if (!transactionHelper.isCorrectionData(result.value)) {
                        data += result.value
                    }
                }
                is Either.Left -> {
                    if (!skipInvalid) return result
                }
            }
        }
        data.sortWith(compareBy({ it.date }, { it.created }))
        // Keeps creation times strictly increasing
        for ((index, transaction) in data.withIndex()) {
            if (index > 0 && transaction.created <= data[index - 1].created) {
                // The bump chains from the already adjusted previous value. For example, three
                // items all created at 12:00:00 become 12:00:00, 12:00:01 and 12:00:02.
                transaction.created = PlatformDate(data[index - 1].created.timeMillis + 1000)
            }
        }
        return Either.Right(data)
    }

    /**
     * Validation runs in a fixed order (income movement, outcome movement, then the pair), and the
     * first error found is returned. Only a fully valid transaction reaches the fill steps.
     */
    fun createTransactionData(transaction: PluginTransaction): Either<String, TransactionContext> {
        val opIncome = transaction.movements.first
        val opOutcome = transaction.movements.second
        var error = validateMovement(opIncome)
        if (error == null) {
            error = validateMovement(opOutcome)
            if (error == null) {
                error = validateTransfer(opIncome, opOutcome)
            }
        }
        if (error != null) {
            return Either.Left(replaceTransactionId(error, transaction))
        }

        val t = TransactionContext()
        fillDates(t, transaction)
        // The income movement must be filled first, because a null outcome movement copies the
        // account from the side already filled.
        error = fillAccountSide(t, opIncome)
        if (error == null) {
            error = fillAccountSide(t, opOutcome)
        }
        if (error != null) {
            return Either.Left(replaceTransactionId(error, transaction))
        }

        fillFromPluginTransaction(t, transaction)
        return Either.Right(t)
    }

    /**
     * Writes an item either onto the given transaction or onto a newly inserted one. It sets
     * accounts and amounts, applies a planned reminder or the suggestion fields, keeps debt
     * transfers balanced, and then refreshes bank ids, hold, invoices and payee. The result is
     * always the transaction that was written.
     */
    private fun createOrUpdateTransaction(managedTran: Transaction?, t: TransactionContext): Transaction {
        var isNew = false
        var transaction = managedTran
        // A deleted transaction is not revived. Only its bank ids and hold flag are refreshed.
        if (transaction?.state == MoneyOperation.State.DELETED) {
            updateTransactionIds(transaction, t)
            updateChecked(transaction, t)
            return transaction
        }
        val accountIncome = transactionHelper.findAccount(t.sourceState.accountData)
        val accountOutcome = transactionHelper.findAccount(t.targetState.accountData)
        if (transaction == null) {
            isNew = true
            // The item's uniqueId becomes the object id. A side without an account borrows the
            // other side's account with a zero amount, so at least one account must be found.
            transaction = context.insert(
                ManagedObjectId(
                    Model.fromClass(Transaction::class),
                    t.uniqueId
                )
            ) as Transaction
            transaction.date = t.date
            transaction.created = t.created
            if (accountIncome == null) {
                transaction.incomeAccount = accountOutcome!!
                transaction.income = Decimal.ZERO
            } else {
                transaction.incomeAccount = accountIncome
                transaction.income = t.sourceState.amount
            }

            if (accountOutcome == null) {
                transaction.outcomeAccount = accountIncome!!
                transaction.outcome = Decimal.ZERO
            } else {
                transaction.outcomeAccount = accountOutcome
                transaction.outcome = t.targetState.amount
            }

            transaction.source = transactionSource
        } else {
            // A correction transaction taken over by the item is treated as new. Its tag is
            // cleared so the merchant and comment fields below are filled in.
            if (transactionHelper.isCorrection(transaction)) {
                isNew = true
                transaction.tag = null
            }
            // A transfer candidate takes the item's account and amount. Otherwise a small amount
            // drift from the bank replaces the stored amount.
            if (transactionMatcher.isRightTransferCandidate(transaction, t)) {
                transaction.incomeAccount = accountIncome!!
                transaction.income = t.sourceState.amount
                transaction.clearFlag()
            } else if (isOutcomeAmountSmallDiff(transaction, t)) {
                transaction.income = t.sourceState.amount
                transaction.clearFlag()
            }
            if (transactionMatcher.isLeftTransferCandidate(transaction, t)) {
                transaction.outcomeAccount = accountOutcome!!
                transaction.outcome = t.targetState.amount
                transaction.clearFlag()
            } else if (isIncomeAmountSmallDiff(transaction, t)) {
                transaction.outcome = t.targetState.amount
                transaction.clearFlag()
            }
        }
        if (isNew) {
            transaction.originalPayee = t.merchantKey
            // With no suggestion the plugin merchant is serialized; with a suggestion only its
            // venue id is stored.
            transaction.originalMerchantJson =
                if (t.suggestion == null) t.merchant?.let { serializeMerchant(it, pluginId) } else t.suggestion?.merchantVenueId
            transaction.mcc = t.merchant?.mcc
            transaction.location = t.merchant?.location
            transaction.comment = t.suggestedName
            transaction.clearFlag()
        }
        // A planned reminder is copied in and marked PROCESSED so it is not applied again.
        // Otherwise the suggestion fills only fields that are still empty.
        if (t.instrument != null && t.instrument!!.state == MoneyOperation.State.PLANNED && !isPlannedTransfer(t, transaction, t.instrument!!)) {
            transaction.copyFromMoneyObject(t.instrument!!)
            t.instrument!!.state = MoneyOperation.State.PROCESSED
        } else {
            t.suggestion?.let { suggestion ->
                if (transaction.merchant == null && suggestion.merchant != null) {
                    transaction.merchant = suggestion.merchant
                }
                if (transaction.payee == null && suggestion.payee != null) {
                    transaction.payee = suggestion.payee
                }
                if (transaction.tag.isNullOrEmpty() && !suggestion.tag.isNullOrEmpty()) {
                    transaction.tag = suggestion.tag
                }
            }
        }

        // In a transfer with a debt side the debt side takes the other side's amount, e.g. income
        // 100 and outcome 95 with a debt income account become 95 and 95.
        if (transaction.incomeAccount != transaction.outcomeAccount && transaction.income != transaction.outcome) {
            if (Account.Type.DEBT == transaction.incomeAccount.type) {
                transaction.income = transaction.outcome
                transaction.clearFlag()
            } else if (Account.Type.DEBT == transaction.outcomeAccount.type) {
                transaction.outcome = transaction.income
                transaction.clearFlag()
            }
        }
        updateTransactionIds(transaction, t)
        updateChecked(transaction, t)

        // An invoice is stored only when the item's account is the transaction's account on that
        // side and the invoice differs from the stored one.
        val invoiceIncome = t.sourceState.amountData
        if (invoiceIncome != null && isOutcomeMerchantChanged(transaction, t)) {
            transaction.incomeInvoice = invoiceIncome
        }
        val invoiceOutcome = t.targetState.amountData
        if (invoiceOutcome != null && isIncomeMerchantChanged(transaction, t)) {
            transaction.outcomeInvoice = invoiceOutcome
        }
        if (shouldSetComment(t, transaction)) {
            transaction.payee = t.merchantKey
            transaction.clearFlag()
        }

        // Transfers lose their tag. Payee and merchant are removed too, unless one side is a debt
        // account.
        if (transaction.incomeAccount != transaction.outcomeAccount) {
            if (transaction.tag != null) {
                transaction.tag = null
            }
            if (Account.Type.DEBT != transaction.incomeAccount.type && Account.Type.DEBT != transaction.outcomeAccount.type) {
                transaction.payee = null
                transaction.merchant = null
            }
        }
        return transaction
    }

    /**
     * True when a transfer reminder between non-cash, non-debt accounts meets a non-transfer
     * transaction whose item has balances on both sides. In that case the reminder is not copied.
     */
    private fun isPlannedTransfer(
        t: TransactionContext,
        transaction: Transaction,
        managedMoneyObject: ReminderMarker
    ) = isTransfer(managedMoneyObject) && (t.sourceState.hasBalance() && t.targetState.hasBalance()) && !isTransfer(transaction) && !(managedMoneyObject.incomeAccount.type == Account.Type.CASH || managedMoneyObject.incomeAccount.type == Account.Type.DEBT) &&
        !(managedMoneyObject.outcomeAccount.type == Account.Type.CASH || managedMoneyObject.outcomeAccount.type == Account.Type.DEBT)

    private fun Transaction.clearFlag() {
        // Marks the changed transaction as not yet viewed.
        viewed = false
    }

    /**
     * A transfer template is recorded as matched to this transaction. At most one zero side,
     * income first, is filled from a debt or cash template account with the other side's amount
     * converted. Merchant, payee and comment are copied only when the template has them, while tag
     * is always overwritten, even with null.
     */
    private fun Transaction.copyFromMoneyObject(template: ReminderMarker) {
        val freeAccountTypes = setOf(Account.Type.DEBT, Account.Type.CASH)
        if (isTransfer(template) && !isTransfer(this)) {
            matchRegistry.addMatch(template, this)
        }
        if (freeAccountTypes.contains(template.incomeAccount.type) && template.income.signum() > 0 && income.signum() == 0) {
            incomeAccount = template.incomeAccount
            if (income.signum() == 0) {
                income = convert(
                    incomeAccount.instrument,
                    outcome,
                    outcomeAccount.instrument,
                    date
                )
            }
        } else if (freeAccountTypes.contains(template.outcomeAccount.type) && template.outcome.signum() > 0 && outcome.signum() == 0) {
            outcomeAccount = template.outcomeAccount
            if (outcome.signum() == 0) {
                outcome = convert(
                    outcomeAccount.instrument,
                    income,
                    incomeAccount.instrument,
                    date
                )
            }
        }
        if (template.merchant != null) {
            merchant = template.merchant
        }
        if (!template.payee.isNullOrEmpty()) {
            payee = template.payee
        }
        if (!template.comment.isNullOrEmpty()) {
            comment = template.comment
        }
        tag = template.tag
        reminderMarker = template
    }

    private fun updateChecked(
        transaction: Transaction,
        t: TransactionContext
    ) {
        // The hold flag is dropped when the item's marker is already matched. Otherwise it is set
        // when the transaction has none, or lowered from true to false; it is never raised from
        // false to true.
        if (matchRegistry.getTransactionForMarker(t.instrument) != null) {
            if (transaction.hold != null) {
                transaction.hold = null
            }
        } else if (t.optionalFlag != null && (transaction.hold == null || (transaction.hold == true && t.optionalFlag == false))) {
            transaction.hold = t.optionalFlag
        }
    }

    /**
     * The merchant title becomes the payee only for non-transfers that have no merchant or payee.
     * The transaction must also be newly inserted, or its original payee must not already be this
     * title.
     */
    private fun shouldSetComment(t: TransactionContext, transaction: Transaction) =
        !isTransfer(transaction) &&
            transaction.merchant == null &&
            !t.merchantKey.isNullOrEmpty() &&
            transaction.payee.isNullOrEmpty() &&
            (transaction.isInserted || transaction.originalPayee == null || transaction.originalPayee != t.merchantKey)

    private fun isIncomeMerchantChanged(transaction: Transaction, t: TransactionContext) =
        t.targetState.accountData.account != null && t.targetState.accountData.account == transaction.outcomeAccount && t.targetState.amountData != transaction.outcomeInvoice

    private fun isOutcomeMerchantChanged(transaction: Transaction, t: TransactionContext) =
        t.sourceState.accountData.account != null && t.sourceState.accountData.account == transaction.incomeAccount && t.sourceState.amountData != transaction.incomeInvoice

    private fun updateTransactionIds(transaction: Transaction, t: TransactionContext) {
        // A side gets an id only when its amount is positive, using the bank id or else the
        // temporary id.
        val tranIncomeId = if (transaction.income.signum() > 0) (t.sourceState.accountId ?: t.tempBankId) else null
        val tranOutcomeId = if (transaction.outcome.signum() > 0) (t.targetState.accountId ?: t.tempBankId) else null
        // The id is replaced only when the current id satisfies isNotRegistered and differs from
        // the new one. A new id that isNotRegistered also accepts fills an empty slot only.
        if (tranIncomeId != null && (!transactionIdHelper.isNotRegistered(
                tranIncomeId
            ) || transaction.incomeBankId == null) && transactionIdHelper.isNotRegistered(transaction.incomeBankId) &&
            tranIncomeId != transaction.incomeBankId
        ) {
            transaction.incomeBankId = tranIncomeId
        }
        if (tranOutcomeId != null && (!transactionIdHelper.isNotRegistered(
                tranOutcomeId
            ) || transaction.outcomeBankId == null) && transactionIdHelper.isNotRegistered(transaction.outcomeBankId) &&
            tranOutcomeId != transaction.outcomeBankId
        ) {
            transaction.outcomeBankId = tranOutcomeId
        }
    }

    /**
     * True when the bank amount differs from the stored income by less than 10% of the bank
     * amount. For example, 105 against 100 gives about 0.048, so the income becomes 105. The
     * amount must not come from conversion, the stored hold must not be false and the item's hold
     * must not be true.
     */
    private fun isOutcomeAmountSmallDiff(
        transaction: Transaction,
        t: TransactionContext
    ) = !t.sourceState.overridden && transaction.hold != false &&
        t.optionalFlag != true &&
        t.sourceState.accountData.account == transaction.incomeAccount && t.sourceState.amount.signum() > 0 &&
        transaction.income.signum() > 0 && t.sourceState.amount != transaction.income &&
        ((t.sourceState.amount - transaction.income) / t.sourceState.amount).abs().toDouble() < 0.1

    private fun isIncomeAmountSmallDiff(
        transaction: Transaction,
        t: TransactionContext
    ) = !t.targetState.overridden && transaction.hold != false &&
        t.optionalFlag != true &&
        t.targetState.accountData.account == transaction.outcomeAccount && t.targetState.amount.signum() > 0 &&
        transaction.outcome.signum() > 0 && t.targetState.amount != transaction.outcome &&
        ((t.targetState.amount - transaction.outcome) / t.targetState.amount).abs().toDouble() < 0.1

    private fun getTransactionId(pluginTransaction: PluginTransaction): String {
        // Falls back from the income movement id to the outcome movement id, then to the
        // transaction date.
        return pluginTransaction.movements.first.id
            ?: pluginTransaction.movements.second?.id
            ?: pluginTransaction.date.toIdString()
    }

    private fun getSignedSum(operation: PluginTransaction.Movement): Int =
        operation.sum?.signum() ?: operation.invoice!!.sum.signum()

    private fun replaceTransactionId(error: String, pluginTransaction: PluginTransaction) =
        error.replace(
            "__transaction_id__",
            getTransactionId(pluginTransaction)
        )

    private fun validateTransfer(
        opIncome: PluginTransaction.Movement,
        opOutcome: PluginTransaction.Movement?
    ): String? {
        // At least one side must reference an account by id. A single movement needs no further
        // checks.
        if (opIncome.account !is PluginTransaction.AccountReference.ById && opOutcome?.account !is PluginTransaction.AccountReference.ById) {
            return "[TAC] Transaction __transaction_id__ must reference by id at least one account"
        }
        if (opOutcome == null) {
            return null
        }
        if (opIncome.account is PluginTransaction.AccountReference.ById && opOutcome.account is PluginTransaction.AccountReference.ById && (opOutcome.account as PluginTransaction.AccountReference.ById).id == (opIncome.account as PluginTransaction.AccountReference.ById).id) {
            return "[TRS] Invalid transaction __transaction_id__. Transaction with incomeAccount == outcomeAccount should have income == 0 or outcome == 0"
        }
        // A transfer's signs must be opposite. For example, +100 and −90 give a negative product
        // and pass, while two positive sums are rejected.
        if (getSignedSum(opIncome) * getSignedSum(opOutcome) >= 0) {
            return "[TTS] Invalid transaction __transaction_id__. Transfer transaction with incomeAccount != outcomeAccount should have income > 0 and outcome > 0"
        }
        return null
    }

    private fun fillFromPluginTransaction(
        t: TransactionContext,
        pluginTransaction: PluginTransaction
    ) {
        t.suggestedName = if (pluginTransaction.comment.isNullOrEmpty()) null else pluginTransaction.comment
        // A held item carries no bank ids. A single positive movement has its hold cleared.
        if (t.optionalFlag == true) {
            t.sourceState.accountId = null
            t.targetState.accountId = null
            if (pluginTransaction.movements.second == null && getSignedSum(pluginTransaction.movements.first) > 0) {
                t.optionalFlag = null
            }
        }
        pluginTransaction.merchant?.let {
            val merchantTitle = when (val title = it.title) {
                is PluginMerchant.Title.Full -> title.fullTitle
                is PluginMerchant.Title.Parsed -> title.title
            }
            // An empty merchant title gives no merchantKey, but the merchant itself is still kept.
            t.merchantKey = merchantTitle.takeIf { title -> title.isNotEmpty() }
            t.merchant = it
        }
        t.tempBankId = transactionIdHelper.buildTempId(t)
    }

    private fun fillAccountSide(
        t: TransactionContext,
        operation: PluginTransaction.Movement?
    ): String? {
        // A missing movement makes a single-account item: the side with a zero amount takes the
        // account of the filled side.
        if (operation == null) {
            if (t.sourceState.amount.signum() == 0) {
                t.sourceState.accountData = t.targetState.accountData
            } else {
                t.targetState.accountData = t.sourceState.accountData
            }
            return null
        }
        // validateMovement has already rejected a Left result for this reference, so the cast
        // holds after validation.
        val account = (accountHandler.accountOfReference(operation.account) as Either.Right).value

        val invoiceInstrument = accountHandler.findAccount(operation.invoice?.instrument)
        val invoiceSum = if (operation.invoice != null && invoiceInstrument != null) {
            operation.invoice.sum
        } else {
            null
        }
        var convertSign = false
        // Only an invoice without a sum is converted into the account's instrument; the overridden
        // flag records that. Every other case requires an explicit sum.
        val sum = when {
            invoiceSum != null && invoiceInstrument != null && operation.sum == null -> {
                if (invoiceInstrument != account.instrument) {
                    convertSign = true
                    convert(account.instrument, invoiceSum, invoiceInstrument, t.date)
                } else {
                    invoiceSum
                }
            }
            else -> operation.sum!!
        }

        // With matching instruments, an explicit sum must equal the invoice sum.
        if (invoiceSum != null && invoiceInstrument != null && invoiceInstrument == account.instrument && invoiceSum != sum) {
            return "[TOS] Invalid transaction __transaction_id__. invoice.sum != sum but account.instrument == invoice.instrument"
        }
        // The fee is added with its own sign. For example, a sum of −100 with a fee of +1 gives
        // −99, while a sum of −1 with a fee of +1 gives 0, whose sign no longer matches and is
        // rejected.
        val estimatedSum = sum + (operation.fee ?: Decimal.ZERO)
        val signedSum = getSignedSum(operation)
        if (signedSum != estimatedSum.signum()) {
            return "[TFE] Invalid transaction __transaction_id__. Fee must be less than sum"
        }
        if (!estimatedSum.isNotZero()) {
            return "[TSU] Invalid transaction __transaction_id__. Estimated sum is less than 0.01"
        }

        // Positive movements fill the source side and negative ones the target side. amount
        // includes the fee, while finalAmount is the sum alone.
        val stateToFill = if (signedSum > 0) t.sourceState else t.targetState
        stateToFill.accountId = transactionIdHelper.toStoredId(operation.id, transactionSource)
        stateToFill.accountData = account
        stateToFill.amountData = if (invoiceSum != null && invoiceInstrument != null && invoiceInstrument != account.instrument) Amount(
            invoiceSum.abs(),
            invoiceInstrument
        ) else null
        stateToFill.amount = estimatedSum.abs()
        stateToFill.finalAmount = sum.abs()
        stateToFill.overridden = convertSign
        return null
    }

    private fun fillDates(t: TransactionContext, pluginTransaction: PluginTransaction) {
        t.optionalFlag = pluginTransaction.hold
        // date is the start of the day and is used for sorting and conversion, while created keeps
        // the full timestamp.
        t.date = pluginTransaction.date.startOfDay()
        t.created = pluginTransaction.date
        t.source = transactionSource
    }

    /**
     * Checks run in a fixed order and the first failure is returned: a sum present, matching
     * signs, nonzero amounts, a known invoice instrument, and finally a resolvable account
     * reference.
     */
    private fun validateMovement(operation: PluginTransaction.Movement?): String? {
        if (operation == null) {
            return null
        }
        if (operation.invoice == null && operation.sum == null) {
            return "[TSZ] Invalid transaction __transaction_id__. Transaction must have one of sum fields set"
        }
        if (operation.invoice != null && operation.sum != null && operation.invoice.sum.signum() != operation.sum.signum()) {
            return "[TSZ] Invalid transaction __transaction_id__. opIncome and opOutcome must have the same sign as income and outcome"
        }
        if (operation.invoice?.sum?.isNotZero() == false) {
            return "[TON] Invalid transaction __transaction_id__. opIncome and opOutcome must be null or non-negative number >= 0.01"
        }
        if (operation.sum?.isNotZero() == false) {
            return "[TSN] Invalid transaction __transaction_id__. Income and outcome must be non-negative number >= 0.01"
        }
        if (operation.invoice != null && accountHandler.findAccount(operation.invoice.instrument) == null) {
            return "[INF] Invalid transaction __transaction_id__. Could not found instrument ${operation.invoice.instrument}"
        }
        val validatedAccount = accountHandler.accountOfReference(operation.account)
        if (validatedAccount is Either.Left) {
            return validatedAccount.value
        }
        return null
    }

}
