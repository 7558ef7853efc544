/*
 * Turns bank SMS texts into account and transaction records. A message's sender selects regex
 * formats; parseByFormat turns a matching text into a TransactionDraft, and parseData resolves its
 * accounts, sums and balance corrections and finds or merges the transaction. parseWithFormats
 * tries formats in order and records the outcome as a ParsingStatus, which then sets the message's
 * flags and parsed type. importSms handles one new message: it skips repeats, loads messages of
 * the last three days, and processSms turns the new and recent messages into plugin
 * account/transaction pairs. These pairs are deduplicated and saved through one PluginSession,
 * whose context collectSavedTransactions then writes to the database.
 */
package ru.dalretra.android.viper.domain

import amount.Amount
import amount.DecimalParser as AmountParser
import dateparser.DateParser
import location.Location
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.viper.data.SmsDataRepository as SmsRepositoryImpl
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.Md5Hasher
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ForeignFormat
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.zenplugin.AccountResolver
import ru.dalretra.android.zenplugin.PluginSession
import ru.dalretra.android.zenplugin.TransactionDraft
import ru.dalretra.android.zenplugin.TransactionSync
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.android.zenplugin.ZenPluginManifest
import ru.dalretra.mobile.data.plugin.PluginAccount
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.data.plugin.PluginTransaction
import ru.dalretra.mobile.domain.interactor.evtenex.ImportProblem
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.toTransactionDate
import ru.dalretra.mobile.domain.model.entity.Account as AccountEntity
import ru.dalretra.mobile.domain.model.entity.Transaction as TransactionEntity
import ru.dalretra.mobile.domain.plugin.PluginAccountState as PluginAccountData
import ru.dalretra.mobile.domain.plugin.PluginEnvironment
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionService
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.platform.toDateBuilder
import localization.Scheduler
import ru.dalretra.mobile.util.Either
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * formatRepository supplies the regex formats per sender; accountParser resolves parsed holders to
 * accounts and instruments, and also backs transactionParser.
 */
open class ParseSmsService(val formatRepository: SmsMessageSource, val accountParser: AccountResolver) {
    /**
     * Created once per service from accountParser; parseData uses it to find, merge and save
     * transactions, and createBalanceCorrection uses it to save correction entities.
     */
    val transactionParser = TransactionSync(accountParser)

    /**
     * Rebuilt from the ZenUtils default locale on every read; parseDate passes it to DateParser.
     */
    val locale: Locale2
        get() = ZenUtils.getDefaultLocale().let { Locale2(it.language, it.country) }

    /**
     * Keeps only pairs that have a transaction and whose account lookup returns Right with a
     * non-null account; the other pairs are skipped. The lookup uses a copy with balance,
     * available and credit limit cleared, so only the identifying fields reach accountOf. The
     * value stored with each transaction is the account's balance, or its available amount when
     * balance is null.
     */
    private fun saveParsedTransactions(list: List<Pair<PluginAccount, PluginTransaction?>>, session: PluginSession) {
        val transactionsWithBalances = ArrayList<Pair<PluginTransaction, Decimal?>>()
        for ((account, transaction) in list) {
            val accountResult = session.accountHandler.accountOf(
                account.copy(balance = null, available = null, creditLimit = null)
            ) as Either<String, PluginAccountData>
            if (transaction != null && accountResult !is Either.Left) {
                if ((accountResult as Either.Right<PluginAccountData>).value.account == null) {
                    continue
                }
                val preparedTransaction = session.transactionHandler.dropUnknownInvoices(transaction)
                transactionsWithBalances.add(preparedTransaction to (account.balance ?: account.available))
            }
        }
        // processSms puts the new message's pair first and the older ones after it, so reversing
        // moves the new one to the end. Because duplicate removal keeps the first occurrence, a
        // repeat of an earlier message is the one that gets dropped.
        val transactions = session.transactionHandler.mapValidTransactions(
            transactionsWithBalances.reversed().removeDuplicateTransactions(session.accountHandler)
        )
        // Nothing is handed to addTransactions when no transaction survives validation and
        // duplicate removal.
        if (transactions.isEmpty()) {
            return
        }
        session.transactionHandler.addTransactions(transactions)
    }

    /**
     * The pattern is compiled on every call. matches() requires the whole text to match, not just
     * a part of it, and the returned matcher is ready for group() reads.
     */
    private fun matchRegex(regExp: String, source: String): Matcher? {
        val pattern = Pattern.compile(regExp)
        val matcher = pattern.matcher(source)
        return if (matcher.matches())
            matcher
        else
            null
    }

    /**
     * Flushes the session, with commitOnSync off, and then writes the repository context into the
     * database, collecting every change into one SaveEvent. The event is posted only when
     * something changed, and the result holds only the Transaction rows that were inserted by this
     * write.
     */
    private fun collectSavedTransactions(session: PluginSession): List<Transaction> {
        val repository = session.context.repository as RepositoryImpl
        repository.commitOnSync = false
        session.context.save()
        val event = ObjectTable.SaveEvent()
        repository.context?.saveAllTo(DatabaseManager.getDatabase(), event)
        if (event.hasChanges()) {
            DalreTra.getEventBus().post(event)
        }
        val transactions = ArrayList<Transaction>()
        event.insertedTables?.let { tables ->
            (tables[Transaction::class.java] as List<*>).forEach { table -> transactions.add(table as Transaction) }
        }
        return transactions
    }

    /**
     * Only null bank IDs are filled; values already on a found transaction are kept. parseData
     * passes data.comment and data.payee, which parseByFormat sets to the text hash on the income
     * or the outcome side.
     */
    private fun applyDefaultDetails(t: Transaction, incomeBankId: String?, outcomeBankId: String?) {
        if (t.incomeBankID == null) {
            t.setIncomeBankID(incomeBankId)
        }
        if (t.outcomeBankID == null) {
            t.setOutcomeBankID(outcomeBankId)
        }
    }

    /**
     * parsed becomes 2 for informational messages and 1 when a transaction was found, created or
     * deleted. Every other status, including FORMAT_NOT_FOUND and both account failures, gives 0.
     */
    private fun setSmsType(s: SMS, status: ParsingStatus) {
        when (status) {
            ParsingStatus.INFO_SMS -> s.parsed = 2
            ParsingStatus.TRANSACTION_DELETED, ParsingStatus.TRANSACTION_FOUND, ParsingStatus.TRANSACTION_CREATED -> {
                s.parsed = 1
            }
            else -> s.parsed = 0
        }
    }

    /**
     * Adds status bit flags. Transaction outcomes get 1, 2, 4 and 16, ACCOUNT_DISABLED gets the
     * same set plus 8, and ACCOUNT_NOT_FOUND gets 1, 2 and 16 without 4. FORMAT_NOT_FOUND and
     * INFO_SMS add nothing here.
     */
    private fun setSmsFlags(s: SMS, status: ParsingStatus) {
        when (status) {
            ParsingStatus.TRANSACTION_DELETED, ParsingStatus.TRANSACTION_FOUND, ParsingStatus.TRANSACTION_CREATED -> {
                s.addStatusFlag(1)
                s.addStatusFlag(2)
                s.addStatusFlag(4)
                s.addStatusFlag(16)
            }
            ParsingStatus.ACCOUNT_DISABLED -> {
                s.addStatusFlag(1)
                s.addStatusFlag(2)
                s.addStatusFlag(4)
                s.addStatusFlag(16)
                s.addStatusFlag(8)
            }
            ParsingStatus.ACCOUNT_NOT_FOUND -> {
                s.addStatusFlag(1)
                s.addStatusFlag(2)
                s.addStatusFlag(16)
            }
            else -> {
            }
        }
    }

    /**
     * Works on a fresh SMS that carries only sender, text and timestamp, so the flags set while
     * parsing land on the copy. importSms sets the caller's message flags and type from the
     * returned status afterwards.
     */
    private fun processSms(sms: SMS, source: TransactionEntity.Source, location: Location?, previousSmsList: List<SMS>): ProcessResult {
        val smsData = SMS().apply {
            sender = sms.sender
            text = sms.text
            timeStamp = sms.timeStamp
        }
        // Left carries a status without any parsed data. INFO_SMS ends without a problem.
        // FORMAT_NOT_FOUND is split by flag 1, which parseWithFormats adds when it gets a non-null
        // format list: with it the text matched no format, without it the sender is unknown. Any
        // other Left status throws.
        return when (val result = parseAccountAndTransaction(smsData, location)) {
            is Either.Left -> {
                when (val resultStatus = result.value) {
                    ParsingStatus.INFO_SMS -> ProcessResult(resultStatus, null, emptyList())
                    ParsingStatus.FORMAT_NOT_FOUND -> {
                        if (smsData.hasStatusFlag(1)) {
                            ProcessResult(resultStatus, ImportProblem.UnknownFormat(smsData.sender, smsData.text), emptyList())
                        } else {
                            ProcessResult(resultStatus, ImportProblem.UnknownSender(smsData.sender), emptyList())
                        }
                    }
                    else -> throw IllegalStateException("unexpected failure status $resultStatus")
                }
            }
            is Either.Right -> {
                val parsedTransactions = result.value
                val (account, transaction) = parsedTransactions
                // createPluginSession parses account.company with toLong, so a non-numeric company
                // throws here.
                val session = createPluginSession(source, account.company)
                // A failed lookup reports the company and syncIds as an unknown account. A lookup
                // that succeeds with a null account reports the account as disabled, and nothing
                // is saved in either case.
                when (val accountResult = session.accountHandler.accountOf(account) as Either<String, PluginAccountData>) {
                    is Either.Left -> {
                        ProcessResult(ParsingStatus.ACCOUNT_NOT_FOUND, account.run {
                            ImportProblem.UnknownAccount(company, syncIds?.toSet() ?: emptySet())
                        }, emptyList())
                    }
                    is Either.Right -> {
                        if (accountResult.value.account == null) {
                            ProcessResult(ParsingStatus.ACCOUNT_DISABLED, ImportProblem.DisabledAccount(accountResult.value.syncId), emptyList())
                        } else {
                            val list = ArrayList<Pair<PluginAccount, PluginTransaction?>>()
                            // A null transaction means only the account was recognised. The list
                            // then starts empty for this message, but recent messages are still
                            // parsed and saved.
                            transaction?.let { at ->
                                session.transactionHandler.dropUnknownInvoices(at).let { pt ->
                                    session.transactionHandler.createTransactionData(pt).let { validation ->
                                        when (validation) {
                                            is Either.Right -> {
                                                list.add(account to pt)
                                            }
                                            is Either.Left -> {
                                                // A draft the transaction handler rejects ends the
                                                // whole import as FORMAT_NOT_FOUND. The recent
                                                // messages are then not parsed or saved either.
                                                PlayServicesModule.getPlayServicesCallback().onError(IllegalStateException(validation.value as String))
                                                return ProcessResult(ParsingStatus.FORMAT_NOT_FOUND, null, emptyList())
                                            }
                                        }
                                    }
                                }
                            }
                            // Messages from the last three days are parsed again with this one, so
                            // that duplicate removal drops this one when it repeats one of them;
                            // those already saved match their transactions and move no balance.
                            previousSmsList.forEach {
                                // Recent messages are parsed without a location, and those that
                                // yield no account are skipped.
                                when (val res = parseAccountAndTransaction(it, null)) {
                                    is Either.Right -> list.add(res.value)
                                    is Either.Left -> {
                                    }
                                }
                            }
                            // Saving comes before collecting, because collectSavedTransactions
                            // reads the inserted rows from the database write that follows the
                            // session save.
                            saveParsedTransactions(list, session)
                            val newTransactions = collectSavedTransactions(session)
                            ProcessResult(ParsingStatus.TRANSACTION_CREATED, null, newTransactions)
                        }
                    }
                }
            }
        }
    }

    /**
     * The window starts three days before the message time, which is in seconds, so it is
     * multiplied by 1000 first; with no message it starts three days before now. A message with a
     * null timestamp throws at the !! here.
     */
    private fun fetchPreviousSmsList(sms: SMS?): List<SMS> {
        val dateFrom = sms?.let {
            val dateTime = it.timeStamp!! * 1000
            DateUtils2.addDays(PlatformDate(dateTime), -3)
        } ?: DateUtils2.addDays(PlatformDate(), -3)
        // Only a call with a message deletes stored rows older than the window; processPendingSms
        // passes null and deletes nothing.
        if (sms != null) {
            DatabaseManager.getDatabase().execSQL("DELETE FROM sms_table WHERE time_stamp < '${DateUtils2.toUnixSeconds(dateFrom)}'")
        }
        // Stored messages in the window, newest first; a null result becomes an empty list.
        val dbSmsList = ObjectTable.fetchLimited(SMS::class.java, "time_stamp >= '${DateUtils2.toUnixSeconds(dateFrom)}'", "time_stamp DESC", null) as List<SMS>? ?: emptyList()
        // The last element of the newest-first list is the oldest stored message in the window.
        // When none is stored, the new message's own time is used instead.
        val lastDbSmsTime = dbSmsList.lastOrNull()?.timeStamp ?: sms?.timeStamp
        // A failure of the repository call or of the blocking wait is caught and gives an empty
        // list, so only stored messages are used.
        val serverSmsList = try {
            SmsRepositoryImpl().findTransaction(dateFrom.date, ParseSmsServiceFetchPreviousSmsListPreviousNonCachedSmsListClosure(lastDbSmsTime))
                    .toList()
                    .blockingGet()
        } catch (e: Throwable) {
            null
        } ?: emptyList<SMS>()
        // Stored messages come first and server messages after them. This order is what
        // saveParsedTransactions later reverses.
        return dbSmsList + serverSmsList
    }

    /**
     * Keeps the first of each group of likely repeats. A later entry is dropped when a kept one
     * has the same account id and invoice amount, a date after the entry's date minus 15 minutes,
     * and equal balances or at least one unknown balance. Example: kept at 10:00 and then 10:10
     * with the same account and amount gives a drop; 10:20 is kept, because 10:00 is not after
     * 10:05. Entries without a resolvable account or amount are kept as they are. The order is
     * kept and the balances are discarded.
     */
    private fun List<Pair<PluginTransaction, Decimal?>>.removeDuplicateTransactions(env: PluginEnvironment): List<PluginTransaction> {
        val transactions = ArrayList<Pair<PluginTransaction, Decimal?>>()
        this.forEach { (transaction, balance) ->
            val accountId = transaction.getAccountIdOf(env)
            val amount = transaction.getInvoiceAmount(env)
            if (amount != null && accountId != null) {
                // same account and amount within the 15 minutes before, with matching balance if both are known
                val isDuplicate = transactions.any { (savedTransaction, savedBalance) ->
                    savedTransaction.date.timeMillis > transaction.date.timeMillis - 15 * 60 * 1000
                            && savedTransaction.getAccountIdOf(env) == accountId
                            && savedTransaction.getInvoiceAmount(env) == amount
                            && (savedBalance == null || balance == null || savedBalance == balance)
                }
                if (!isDuplicate) {
                    transactions.add(transaction to balance)
                }
            } else {
                transactions.add(transaction to balance)
            }
        }
        return transactions.map { it.first }
    }

    /**
     * Looks only at the first movement's account reference. The result is null when the lookup
     * fails or finds no account.
     */
    private fun PluginTransaction.getAccountIdOf(env: PluginEnvironment): String? {
        val account = env.accountOfReference(movements.first.account) as Either<String, PluginAccountData>
        return when (account) {
            is Either.Right -> account.value.account?.id
            is Either.Left -> null
        }
    }

    /**
     * Null when the first movement has no invoice or when findAccount finds nothing for its
     * instrument. Otherwise the sum is paired with that result, so the duplicate check compares
     * the sum together with its instrument.
     */
    private fun PluginTransaction.getInvoiceAmount(env: PluginEnvironment): Amount<*>? {
        val invoice = movements.first.invoice ?: return null
        val instrument = env.findAccount(invoice.instrument) ?: return null
        return Amount(invoice.sum, instrument)
    }

    /**
     * Counts stored rows with the same sender and text whose time is more than 900 seconds before
     * this message. Example: timestamp 10000 matches rows with time_stamp above 9100, later rows
     * included.
     */
    private fun isDuplicateSms(s: SMS): Boolean {
        return DatabaseManager.getDatabase().rawQuery("SELECT count(*) FROM sms_table WHERE sender = ? AND time_stamp > ? AND text = ?", arrayOf(s.sender, (s.timeStamp!! - 15 * 60).toString(), s.text)).use {
            it.moveToFirst() && it.getLong(0) > 0
        }
    }

    /**
     * Builds a plugin for the message's company, with the session id as pluginId and a manifest id
     * from makeFakePluginId. The company string must parse as a Long or toLong throws.
     */
    private fun createPluginSession(source: TransactionEntity.Source, company: String): PluginSession {
        val plugin = ZenPlugin().apply {
            pluginId = DalreTra.sessionId
            manifest = ZenPluginManifest().apply {
                id = ZenPluginManager.makeFakePluginId(company)
                companyId = company.toLong()
            }
        }
        return PluginSession(plugin, null, null, source)
    }

    /**
     * defDate is given to DateParser as the fallback date, and the current locale property is
     * used.
     */
    private fun parseDate(dateStr: String, format: String, defDate: Date): Date {
        return DateParser.parse(dateStr, format, locale, PlatformDate(defDate)).toDate()
    }

    /**
     * Whitespace is normalised before the lookup; an unknown instrument gives null.
     */
    private fun findInstrumentLid(instrument: String): Long? {
        return accountParser.getInstrument(ZenUtils.normalizeWhitespace(instrument))?.lid
    }

    /**
     * True when at least one digit appears anywhere in the text.
     */
    fun containsDigits(text: String): Boolean {
        val m = Pattern.compile("\\d").matcher(text)
        return m.find()
    }

    /**
     * DEFAULT runs the full flow. RECREATE skips the search for an existing transaction in
     * parseData, so a new one is merged. ONLY_ACCOUNTS makes parseData return right after the
     * account is resolved. ONLY_MATCH makes parseWithFormats return the first draft that parses,
     * without calling parseData.
     */
    enum class ParsingMode {
        DEFAULT,
        RECREATE,
        ONLY_ACCOUNTS,
        ONLY_MATCH
    }

    enum class ParsingStatus {
        FORMAT_NOT_FOUND,
        ACCOUNT_NOT_FOUND,
        ACCOUNT_DISABLED,
        TRANSACTION_DELETED,
        TRANSACTION_FOUND,
        TRANSACTION_CREATED,
        INFO_SMS
    }

    /**
     * Resolves both sides of the draft and turns its sums into account-currency amounts including
     * fees. It checks the bank's reported balance against the computed one and may add a balance
     * correction, then finds an existing transaction or merges a new one. Sums below 0.01 are
     * stored as zero, and the draft is changed in place.
     */
    @Throws(Exception::class)
    open fun parseData(data: TransactionDraft, mode: ParsingMode): ParsingStatus {
        val incomeSource = data.incomeHolder
        val outcomeSource = data.outcomeHolder

        // The holders as parsed are kept in incomeSource and outcomeSource, because the balance
        // check below reads the reported balances from them. Each holder resolves with its own
        // instrument, or the draft's operation instrument when it has none.
        data.incomeHolder = accountParser.resolveAccount(incomeSource, incomeSource.instrument ?: data.incomeInstrumentId)
        data.outcomeHolder = accountParser.resolveAccount(data.outcomeHolder, data.outcomeHolder.instrument ?: data.outcomeInstrumentId)
        // With neither side matched there is nothing to book.
        if (data.incomeHolder.matchedAccount == null && data.outcomeHolder.matchedAccount == null) {
            return ParsingStatus.ACCOUNT_NOT_FOUND
        }
        val minCommission = BigDecimal("0.01")
        // A missing account-side income sum is derived from the operation sum. It is converted
        // from the operation instrument to the matched account's instrument when one is set, and
        // copied as it is otherwise.
        if (data.invoiceSum == null) {
            val incomeMatched = data.incomeHolder.matchedAccount
            if (incomeMatched != null) {
                val incomeInstrumentId = data.incomeInstrumentId
                if (incomeInstrumentId != null) {
                    data.invoiceSum = Instrument.convertAmount(data.incomeSum, incomeInstrumentId, incomeMatched.instrument)
                } else {
                    data.invoiceSum = data.incomeSum
                }
            }
        }
        if (data.opOutcome == null) {
            val outcomeMatched = data.outcomeHolder.matchedAccount
            if (outcomeMatched != null) {
                val outcomeInstrumentId = data.outcomeInstrumentId
                if (outcomeInstrumentId != null) {
                    data.opOutcome = Instrument.convertAmount(data.outcomeSum, outcomeInstrumentId, outcomeMatched.instrument)
                } else {
                    data.opOutcome = data.outcomeSum
                }
            }
        }
        // parseByFormat sets incomeFee to cashback minus fee and outcomeFee to fee minus cashback,
        // so both shift the account-side sum. Example: outcome 100 with fee 1.5 and cashback 0.5
        // gives opOutcome 101. Results below 0.01, negatives included, become zero.
        if (data.incomeFee != null) {
            data.invoiceSum = (data.invoiceSum ?: BigDecimal.ZERO).add(data.incomeFee)
        }
        if (data.invoiceSum == null || data.invoiceSum.compareTo(minCommission) < 0) {
            data.invoiceSum = BigDecimal.ZERO
        }
        if (data.outcomeFee != null) {
            data.opOutcome = (data.opOutcome ?: BigDecimal.ZERO).add(data.outcomeFee)
        }
        if (data.opOutcome == null || data.opOutcome.compareTo(minCommission) < 0) {
            data.opOutcome = BigDecimal.ZERO
        }
        // Operation currency fields survive only for a real foreign-currency operation: the
        // instrument is set, the sum is present, and the instrument differs from the matched
        // account's.
        if (data.incomeInstrumentId == null || data.incomeSum == null || data.incomeHolder?.matchedAccount?.instrument == data.incomeInstrumentId) {
            data.incomeInstrumentId = null
            data.incomeSum = null
        }
        if (data.outcomeInstrumentId == null || data.outcomeSum == null || data.outcomeHolder?.matchedAccount?.instrument == data.outcomeInstrumentId) {
            data.outcomeInstrumentId = null
            data.outcomeSum = null
        }
        val holder: AccountResolver.ResolvedAccount
        val sourceAccount: AccountResolver.ResolvedAccount
        var sum: BigDecimal
        val instrument: Long?
        if (data.incomeDirection === MoneyObject.Direction.income) {
            holder = data.incomeHolder
            sourceAccount = incomeSource!!
            sum = data.invoiceSum
            instrument = data.incomeInstrumentId
        } else {
            holder = data.outcomeHolder
            sourceAccount = outcomeSource!!
            sum = data.opOutcome.negate()
            instrument = data.outcomeInstrumentId
        }
        // ONLY_ACCOUNTS returns here, before any balance work or any write.
        val resolvedAccount = holder.matchedAccount ?: return ParsingStatus.ACCOUNT_NOT_FOUND
        if (mode == ParsingMode.ONLY_ACCOUNTS) return ParsingStatus.TRANSACTION_FOUND
        // Computed balance before this transaction, plus holder.balance when set. holder.balance
        // also grows by corrections and new sums further below.
        var balance = getAccountBalance(resolvedAccount, data)
        if (holder.balance != null) {
            balance = balance.add(holder.balance)
        }
        // When only the available amount was parsed, the balance is taken as available minus the
        // credit limit. Example: available 1500 with limit 1000 gives 500.
        if (sourceAccount.balance == null) {
            val availableBalance = sourceAccount.balance2
            if (availableBalance != null) {
                sourceAccount.balance = availableBalance.subtract(holder.matchedAccount.creditLimit ?: BigDecimal.ZERO)
            }
        }
        if (sourceAccount.balance != null) {
            // diff is the reported balance minus the computed balance after this transaction.
            // Example: computed 1000, sum -200, reported 790 gives -10.
            var diff = sourceAccount.balance.subtract(balance.add(sum))
            // For a foreign-currency operation whose diff is under 5% of the sum and points in the
            // direction of the operation, the converted sum is replaced by the change the reported
            // balance implies. Example: outcome -100, computed 1000, reported 897 gives diff -3,
            // so opOutcome becomes 103 and diff becomes zero.
            if (instrument != null && holder.matchedAccount.instrument != instrument
                    && sum.signum() != 0 && Math.abs(diff.toDouble() / sum.toDouble()) < 0.05
                    && ((diff.signum() > 0 && data.incomeDirection === MoneyObject.Direction.income)
                            || (diff.signum() < 0 && data.incomeDirection === MoneyObject.Direction.outcome))) {
                if (data.incomeDirection === MoneyObject.Direction.income) {
                    sum = sourceAccount.balance.subtract(balance).abs()
                    data.invoiceSum = sum
                } else {
                    data.opOutcome = sourceAccount.balance.subtract(balance).abs()
                    sum = data.opOutcome.negate()
                }
                diff = BigDecimal.ZERO
            }
            // Any remaining gap becomes a balance correction, but only when SMS is enabled on the
            // account and its correction type is not DISABLED. holder.balance is moved by the same
            // amount.
            if (diff.signum() != 0) {
                val enableSms = holder.matchedAccount.enableSMS
                if (enableSms != null && enableSms
                        && AccountEntity.BalanceCorrectionType.DISABLED.toString() != holder.matchedAccount.balanceCorrectionType) {
                    createBalanceCorrection(holder, data, diff)
                    if (holder.balance != null) {
                        holder.balance = holder.balance.add(diff)
                    } else {
                        holder.balance = diff
                    }
                }
            }
        }
        // A null enableSMS counts as enabled here; only an explicit false reports the account as
        // disabled.
        val enableSms = holder.matchedAccount.enableSMS
        if (enableSms != null && !enableSms) {
            return ParsingStatus.ACCOUNT_DISABLED
        }
        // After the clamping above, both sums are either zero or at least 0.01. Two zero sums
        // leave nothing to record.
        if (data.invoiceSum.compareTo(minCommission) < 0 && data.opOutcome.compareTo(minCommission) < 0) {
            return ParsingStatus.TRANSACTION_FOUND
        }
        // An existing match gets the default details filled and is saved with the draft's
        // direction. A match whose state is "deleted" reports TRANSACTION_DELETED.
        val transaction = if (mode == ParsingMode.RECREATE) null else transactionParser.findTransaction(data)
        if (transaction != null) {
            applyDefaultDetails(transaction, data.comment, data.payee)
            transactionParser.saveWithDirection(transaction, data.incomeDirection)
            return if ("deleted" == transaction.state) ParsingStatus.TRANSACTION_DELETED else ParsingStatus.TRANSACTION_FOUND
        }
        // A new transaction is merged from the draft, and holder.balance grows by its signed sum.
        transactionParser.mergeParsed(data, null)
        if (holder.balance != null) {
            holder.balance = holder.balance.add(sum)
        } else {
            holder.balance = sum
        }
        return ParsingStatus.TRANSACTION_CREATED
    }

    /**
     * Loads the account into a fresh context over the plugin repository. Start balance and balance
     * come from the resolved account, falling back to the matched account; if both are null, the
     * !! throws. The correction is then applied at the transaction date.
     */
    protected open fun createBalanceCorrection(account: AccountResolver.ResolvedAccount, data: TransactionDraft, delta: BigDecimal) {
        val context = ManagedObjectContext(DalreTra.getAppComponent().getPluginRepository())
        DalreTra.getAppComponent().getPresenterFactory()
        val scheduler = Scheduler.getLocalizedStrings()
        val service = BalanceCorrectionService(context, scheduler)
        val accountEntity = context.getObject(ManagedObjectId(Model.ACCOUNT, account.matchedAccount.id)) as AccountEntity
        context.fault(accountEntity, account.matchedAccount)
        accountEntity.startBalance = Decimal((account.startBalance ?: account.matchedAccount.startBalance)!!)
        accountEntity.balance = Decimal((account.balance ?: account.matchedAccount.balance)!!)
        val transaction = service.applyBalanceCorrection(
                accountEntity, Decimal(delta), PlatformDate(data.transactionDate), emptySet(),
                TransactionEntity.Source.SMS, DalreTra.isAvailable()
        )
        if (transaction != null) {
            // incomeTransactionId holds the message time in seconds, so the correction is dated
            // one millisecond before the message.
            transaction.created = PlatformDate(data.incomeTransactionId * 1000 - 1)
            transactionParser.saveFromEntity(transaction)
        } else {
            // Without a correction transaction, the start balance the service left on the entity
            // is copied back to the resolved account.
            account.startBalance = accountEntity.startBalance.value
        }
    }

    /**
     * Balance of [account] over the period from the start of the day of [transaction] up to its timestamp.
     * For accounts where `isCashAccount()` holds, the start balance is returned instead.
     */
    open fun getAccountBalance(account: Account, transaction: TransactionDraft): BigDecimal {
        // A new account has no stored history. It yields its start balance unless it is a deposit
        // or a loan, and zero otherwise.
        if (account.isNew()) {
            if (account.startBalance != null && !account.isOfType("deposit") && !account.isOfType("loan")) {
                return account.startBalance
            }
            return BigDecimal.ZERO
        }

        // The period runs from the start of the transaction's day up to the message time, taken in
        // seconds from incomeTransactionId. Without that id the end is MAX_DATE; without a date
        // the current time is used.
        val compTime = PlatformDate()
        val transactionDate = transaction.transactionDate
        val period = if (transactionDate == null) {
            PlatformDate().toTransactionDate()
        } else {
            val start = DateUtils2.startOfDay(PlatformDate(transactionDate)) ?: DateFactory.MIN_DATE
            val end = transaction.incomeTransactionId?.let { millis -> PlatformDate(millis * 1000) } ?: DateFactory.MAX_DATE
            start.toTransactionDate().copy(created = end)
        }

        // Balances are computed for this one account, and an empty result gives zero.
        val balance = BalanceService(ManagedObjectContext(DalreTra.getAppComponent().getPluginRepository()), setOf(account.id), compTime)
            .calculateBalances(period)
            .firstOrNull()
        return balance?.balance?.value ?: BigDecimal.ZERO
    }

    /**
     * Hashes only the text. The result serves as the movement id and is stored in the draft's
     * comment or payee.
     */
    fun getTextHash(sms: SMS): String {
        val md5 = Md5Hasher()
        return md5.localize(sms.text)
    }

    /**
     * A text needs at least one digit, and a non-empty keyword list must exist, or the result is
     * false. Words are runs of characters other than digits, whitespace and the listed
     * punctuation. They are lower-cased and looked up in the keyword list. Without a keyword hit,
     * the sender must have stored messages. Finally, a full match against any format found for the
     * sender and the user's company ids rejects the text.
     */
    open fun isParsableSms(sms: SMS): Boolean {
        if (sms.text.isNullOrEmpty() || !Pattern.compile("[0-9]").matcher(sms.text).find()) {
            return false
        }
        val wordList = SessionCache.getSmsKeywords()
        if (wordList != null && wordList.size != 0) {
            var hasWords = false
            val m2 = Pattern.compile("[^\\d\\s\\*\\\\\\+\\[\\]\\-\\^:;,.!@#№%&?|~(){}<>_=/\"'`]+").matcher(sms.text)
            while (m2.find()) {
                val word = m2.group()
                val keyword = word.lowercase(Locale.getDefault())
                if (wordList.contains(keyword)) {
                    hasWords = true
                    break
                }
            }
            if (!hasWords) {
                val list = formatRepository.findMessages(sms.sender)
                if (list == null || list.isEmpty()) {
                    return false
                }
            }
            val foreignFormats = formatRepository.findMessagesByAddresses(sms.sender, getUserCompanyIds())
            if (foreignFormats != null) {
                for (foreignFormat in foreignFormats) {
                    val matcher = this.matchRegex(foreignFormat.regexp, sms.text)
                    if (matcher != null) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Companies of the cached user accounts, skipping nulls; repeated ids are kept.
     */
    private fun getUserCompanyIds(): List<Long> {
        val ids = ArrayList<Long>()
        val accountList = SessionCache.getUserAccountsList()
        for (account in accountList) {
            val company = account.company
            if (company != null) {
                ids.add(company)
            }
        }
        return ids
    }

    /**
     * position and count are not set by this class and stay 0 unless a caller changes them.
     */
    data class ParsingResult(val sms: SMS, val status: ParsingStatus, val data: TransactionDraft? = null, var position: Int = 0, var count: Int = 0)

    /**
     * Resets the status field, then tries the formats in order. Flag 1 is added whenever a format
     * list exists, even an empty one. A null list ends as FORMAT_NOT_FOUND with no draft.
     */
    fun parseWithFormats(sms: SMS, mode: ParsingMode, formats: List<ForeignFormat>?, location: Location?): ParsingResult {
        var status = ParsingStatus.FORMAT_NOT_FOUND
        sms.status = 0
        val data: TransactionDraft? = if (formats != null) {
            sms.addStatusFlag(1)
            run {
                var lastData: TransactionDraft? = null
                for (format in formats) {
                    // A format without columns marks informational texts: a full match ends the
                    // loop with INFO_SMS and no draft.
                    if (format.isColumnsBlank()) {
                        val m = matchRegex(format.regexp, sms.text)
                        if (m != null) {
                            status = ParsingStatus.INFO_SMS
                            return@run null
                        }
                    }
                    val newData: TransactionDraft
                    // A format that does not match is skipped, and so is one whose parsing throws,
                    // for example through parseSum. The exception is reported first.
                    newData = try {
                        parseByFormat(sms, format) ?: continue
                    } catch (e: Exception) {
                        PlayServicesModule.getPlayServicesCallback().onError(e)
                        continue
                    }
                    // ONLY_MATCH returns the first parsed draft with no account resolution.
                    if (mode == ParsingMode.ONLY_MATCH) {
                        status = ParsingStatus.ACCOUNT_NOT_FOUND
                        return@run newData
                    }
                    var newData2: TransactionDraft? = null
                    var newStatus: ParsingStatus
                    try {
                        // parseData runs on a copy with the location added, so newData keeps the
                        // values as parsed. An exception here is reported and counts as
                        // ACCOUNT_NOT_FOUND.
                        newData2 = TransactionDraft(newData).also { d ->
                            location?.let {
                                d.latitude = it.latitude
                                d.longitude = it.longitude
                            }
                        }
                        newStatus = parseData(newData2, mode)
                    } catch (e: Exception) {
                        PlayServicesModule.getPlayServicesCallback().onError(e)
                        newStatus = ParsingStatus.ACCOUNT_NOT_FOUND
                        newData2 = null
                    }
                    // The first result is stored whatever its status, and a later one replaces it
                    // only when it found an account. The resolved ids, instruments and
                    // account-side sums are copied from the copy back onto the parsed draft that
                    // is returned.
                    if (status == ParsingStatus.FORMAT_NOT_FOUND || newStatus != ParsingStatus.ACCOUNT_NOT_FOUND) {
                        if (newData2 != null) {
                            val resolvedIncome = newData2.incomeHolder
                            if (resolvedIncome?.matchedAccount != null) {
                                newData.invoiceSum = newData2.invoiceSum
                                newData.incomeHolder.id = resolvedIncome.matchedAccount?.id
                                newData.incomeHolder.instrument = resolvedIncome.matchedAccount?.instrument
                            }
                            val resolvedOutcome = newData2.outcomeHolder
                            if (resolvedOutcome?.matchedAccount != null) {
                                newData.opOutcome = newData2.opOutcome
                                newData.outcomeHolder.id = resolvedOutcome.matchedAccount?.id
                                newData.outcomeHolder.instrument = resolvedOutcome.matchedAccount?.instrument
                            }
                        }
                        lastData = newData
                        status = newStatus
                    }
                    // When the status is still FORMAT_NOT_FOUND and the text has no digits at all,
                    // the message is treated as informational.
                    if (status == ParsingStatus.FORMAT_NOT_FOUND) {
                        if (!containsDigits(sms.text)) {
                            status = ParsingStatus.INFO_SMS
                        }
                    }
                    // The loop goes on only while the account is unresolved, so a later format can
                    // still find it.
                    if (status != ParsingStatus.ACCOUNT_NOT_FOUND) {
                        break
                    }
                }
                lastData
            }
        } else {
            null
        }
        /**
         * Flags and type are written onto the message that was passed in.
         */
        setSmsFlags(sms, status)
        setSmsType(sms, status)
        return ParsingResult(sms, status, data)
    }

    /**
     * Formats come from findMessagesExcluding for the sender and the user's company ids.
     */
    open fun parseForSender(sms: SMS, mode: ParsingMode, location: Location?): ParsingResult {
        return parseWithFormats(sms, mode, formatRepository.findMessagesExcluding(sms.sender, getUserCompanyIds()), location)
    }

    /**
     * columnFormat is split on ';' with trailing empty entries dropped, and column i reads regex
     * group i+1. An entry like "date#dd.MM.yyyy" yields the name "date". The array is shifted
     * left, so its element 0 then holds the argument "dd.MM.yyyy".
     */
    fun parseByFormat(sms: SMS, format: ForeignFormat): TransactionDraft? {
        val matcher = matchRegex(format.regexp, sms.text) ?: return null
        val companyId = format.company
        val values = Regex(";").split(format.columnFormat, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The message time is in seconds. A null time falls back to now.
        val defaultDate = if (sms.timeStamp == null) Date() else Date(sms.timeStamp!! * 1000)
        val data = TransactionDraft()
        // The message time in seconds is kept as incomeTransactionId. getAccountBalance and
        // createBalanceCorrection read it back as the message time.
        data.incomeTransactionId = sms.timeStamp
        data.originalId = data.incomeTransactionId
        val holder = AccountResolver.ResolvedAccount()
        holder.company = companyId
        var fromFee = BigDecimal.ZERO
        var instrument: Long? = null
        var type: String? = null
        var cashback = BigDecimal.ZERO
        for (i in values.indices) {
            // Whitespace and control characters at both ends are trimmed.
            val value = matcher.group(i + 1).trim { it <= ' ' }
            var parts = values[i]
            val partsArr: Array<String>?
            if (parts.contains("#")) {
                partsArr = Regex("#").split(parts, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                parts = partsArr[0]
                System.arraycopy(partsArr, 1, partsArr, 0, partsArr.size - 1)
            } else {
                partsArr = null
            }
            // Sum columns accumulate through parseSum, so two "income" columns of 10 and 5 give
            // 15. For "syncid#t", t becomes the type of the transfer counterpart. A bad mcc is
            // ignored. "payee" fills categoryName and "comment" fills originalPayee. Unknown
            // column names are ignored.
            when (parts) {
                "income" -> data.invoiceSum = parseSum(value, data.invoiceSum)
                "outcome" -> data.opOutcome = parseSum(value, data.opOutcome)
                "syncid" -> {
                    holder.setSyncIds(value)
                    if (partsArr != null && partsArr.isNotEmpty()) {
                        type = partsArr[0]
                    }
                }
                "balance" -> holder.balance = parseSum(value, null)
                "fee" -> fromFee = parseSum(value, fromFee)
                "mcc" -> {
                    try {
                        data.mcc = Integer.parseInt(value)
                    } catch (ignore: NumberFormatException) {
                    }
                }
                "date" -> data.transactionDate = parseDate(value, if (partsArr != null && partsArr.isNotEmpty()) partsArr[0] else "yyyy-MM-dd", defaultDate)
                "cashback" -> cashback = parseSum(value, cashback)
                "payee" -> data.categoryName = value
                "op_outcome" -> data.outcomeSum = parseSum(value, data.outcomeSum)
                "op_income" -> data.incomeSum = parseSum(value, data.incomeSum)
                "comment" -> data.originalPayee = value
                "instrument", "op_instrument" -> {
                    data.opInstrumentSymbol = ZenUtils.normalizeWhitespace(value).ifEmpty { null }
                    instrument = findInstrumentLid(value)
                }
                "acc_instrument" -> {
                    data.accountInstrumentSymbol = ZenUtils.normalizeWhitespace(value).ifEmpty { null }
                    holder.instrument = findInstrumentLid(value)
                }
                "av_balance" -> holder.balance2 = parseSum(value, null)
            }
        }
        // A missing date falls back to the message time and is then passed through
        // DateHelper.getDayStartOffset with offset 0.
        if (data.transactionDate == null) {
            data.transactionDate = defaultDate
        }
        data.transactionDate = DateHelper.getDayStartOffset(data.transactionDate, 0)
        // Only a non-zero invoice sum makes the draft an income; everything else, including no sum
        // at all, is an outcome. Without an op_income or op_outcome column, the parsed sum moves
        // to the operation side, and parseData derives the account side from it again.
        val income = data.invoiceSum != null && data.invoiceSum.signum() != 0
        if (income) {
            data.incomeInstrumentId = instrument
            if (data.incomeSum == null) {
                data.incomeSum = data.invoiceSum
                data.invoiceSum = null
            }
            data.incomeFee = cashback.subtract(fromFee)
            data.comment = getTextHash(sms)
            data.incomeDirection = MoneyObject.Direction.income
        } else {
            data.outcomeInstrumentId = instrument
            if (data.outcomeSum == null) {
                data.outcomeSum = data.opOutcome
                data.opOutcome = null
            }
            data.outcomeFee = fromFee.subtract(cashback)
            data.payee = getTextHash(sms)
            data.incomeDirection = MoneyObject.Direction.outcome
        }
        // Both sides share one holder. A syncid type adds a separate counterpart holder with that
        // type and the operation instrument, and the counterpart's sum mirrors the main operation
        // sum.
        data.incomeHolder = holder
        data.outcomeHolder = holder
        if (type != null) {
            val transferHolder = AccountResolver.ResolvedAccount()
            transferHolder.type = type
            transferHolder.instrument = instrument
            if (income) {
                data.outcomeHolder = transferHolder
                data.opOutcome = data.incomeSum
            } else {
                data.incomeHolder = transferHolder
                data.invoiceSum = data.outcomeSum
            }
        }
        return data
    }

    /**
     * Parses in ONLY_ACCOUNTS mode through StatusTrackingParser, which is given dataRef and
     * statusRef. The draft is read from dataRef afterwards and the status from the returned
     * result. Without a draft, the result is Left with that status.
     */
    fun parseAccountAndTransaction(sms: SMS, location: Location?): Either<ParsingStatus, Pair<PluginAccount, PluginTransaction?>> {
        val dataRef = AtomicReference<TransactionDraft?>()
        val statusRef = AtomicReference<ParsingStatus?>()
        statusRef.set(ParsingStatus.FORMAT_NOT_FOUND)
        val parsingResult = StatusTrackingParser(statusRef, dataRef, formatRepository, accountParser)
            .parseForSender(sms, ParsingMode.ONLY_ACCOUNTS, location)
        val parsedData = dataRef.get()
        val transaction: PluginTransaction?
        val account: PluginAccount?
        if (parsedData != null) {
            val holder: AccountResolver.ResolvedAccount
            val sum: Decimal?
            val fee: Decimal?
            val amount: PluginTransaction.Amount?
            val transferRef: PluginTransaction.AccountReference.ByData?
            if (parsedData.incomeDirection == MoneyObject.Direction.income) {
                holder = parsedData.incomeHolder
                // When an account-currency invoice below a larger operation sum is given in the
                // holder's own instrument, the operation sum is booked with the gap as a negative
                // fee. Example: incomeSum 100 and invoiceSum 98 give sum 100 and fee -2.
                if (parsedData.invoiceSum?.signum() == 1 && parsedData.incomeSum?.signum() == 1
                    && parsedData.invoiceSum < parsedData.incomeSum
                    && parsedData.incomeInstrumentId != null
                    && parsedData.incomeInstrumentId == parsedData.incomeHolder?.instrument) {
                    sum = Decimal(parsedData.incomeSum)
                    fee = Decimal(parsedData.invoiceSum.subtract(parsedData.incomeSum))
                } else {
                    // Otherwise a positive invoice sum is used. Failing that, a positive operation
                    // sum is used only when no operation currency was found; else there is no
                    // account sum.
                    sum = if (parsedData.invoiceSum?.signum() == 1) {
                        Decimal(parsedData.invoiceSum)
                    } else if (parsedData.invoiceSum == null && parsedData.incomeSum?.signum() == 1
                        && parsedData.incomeInstrumentId == null && parsedData.opInstrumentSymbol.isNullOrEmpty()) {
                        Decimal(parsedData.incomeSum)
                    } else null
                    fee = parsedData.incomeFee?.let { Decimal(it) }
                }
                // The amount is in the operation currency when a symbol and a positive sum exist.
                // Otherwise it falls back to the account sum in the account's symbol, and to null
                // without that symbol.
                amount = if (parsedData.incomeSum?.signum() == 1 && parsedData.opInstrumentSymbol != null) {
                    PluginTransaction.Amount(Decimal(parsedData.incomeSum), parsedData.opInstrumentSymbol)
                } else if (sum != null) {
                    parsedData.accountInstrumentSymbol?.let { PluginTransaction.Amount(sum, it) }
                } else null
                // A transfer reference exists only when the sides differ, which is the syncid type
                // case, and an operation symbol is known.
                transferRef = if (parsedData.incomeHolder != parsedData.outcomeHolder && !parsedData.opInstrumentSymbol.isNullOrEmpty()) {
                    PluginTransaction.AccountReference.ByData(
                        instrument = parsedData.opInstrumentSymbol!!,
                        type = parsedData.outcomeHolder.type
                    )
                } else null
            } else {
                // Outcome mirrors the income branch with negated values. Example: outcomeSum 100
                // and opOutcome 102 give sum -100 and fee -2.
                holder = parsedData.outcomeHolder
                if (parsedData.opOutcome?.signum() == 1 && parsedData.outcomeSum?.signum() == 1
                    && parsedData.opOutcome > parsedData.outcomeSum
                    && parsedData.outcomeInstrumentId != null
                    && parsedData.outcomeInstrumentId == parsedData.outcomeHolder?.instrument) {
                    sum = Decimal(parsedData.outcomeSum).negate()
                    fee = Decimal(parsedData.opOutcome.subtract(parsedData.outcomeSum)).negate()
                } else {
                    sum = if (parsedData.opOutcome?.signum() == 1) {
                        Decimal(parsedData.opOutcome).negate()
                    } else if (parsedData.opOutcome == null && parsedData.outcomeSum?.signum() == 1
                        && parsedData.outcomeInstrumentId == null && parsedData.opInstrumentSymbol.isNullOrEmpty()) {
                        Decimal(parsedData.outcomeSum).negate()
                    } else null
                    fee = parsedData.outcomeFee?.let { Decimal(it).negate() }
                }
                amount = if (parsedData.outcomeSum?.signum() == 1 && parsedData.opInstrumentSymbol != null) {
                    PluginTransaction.Amount(Decimal(parsedData.outcomeSum).negate(), parsedData.opInstrumentSymbol)
                } else if (sum != null) {
                    parsedData.accountInstrumentSymbol?.let { PluginTransaction.Amount(sum, it) }
                } else null
                transferRef = if (parsedData.outcomeHolder != parsedData.incomeHolder && !parsedData.opInstrumentSymbol.isNullOrEmpty()) {
                    PluginTransaction.AccountReference.ByData(
                        instrument = parsedData.opInstrumentSymbol!!,
                        type = parsedData.incomeHolder.type
                    )
                } else null
            }

            // syncIds are sorted so the same card yields the same reference whatever their order
            // in the text.
            val accountReference = PluginTransaction.AccountReference.ByData(
                parsedData.accountInstrumentSymbol ?: "",
                "ccard",
                (holder.syncIds as Set<String>?)?.sorted(),
                "${holder.company}"
            )
            // The id hashes "instrument_syncIds_company". Example: instrument X, syncIds {5678,
            // 1234} and company 7 hash "X_1234,5678_7".
            val accountId = Md5Hasher().localize(
                "${accountReference.instrument}_${accountReference.syncIds?.joinToString(",")}_${accountReference.company}"
            )
            // The parsed balances travel with the account, and saveParsedTransactions uses them
            // for duplicate checks.
            account = PluginAccount(
                accountId,
                accountReference.type,
                "",
                accountReference.instrument,
                accountReference.syncIds,
                accountReference.company!!,
                holder.balance?.let { Decimal(it) },
                holder.balance2?.let { Decimal(it) }
            )

            // parseByFormat always sets transactionDate. A date that falls at the start of its day
            // gets its time from the message, so a date at midnight with a message sent at
            // 14:05:30 becomes that date at 14:05:30.
            var date = PlatformDate(parsedData.transactionDate!!)
            if (DateUtils2.startOfDay(date).timeMillis == date.timeMillis) {
                val c = Calendar.getInstance()
                c.timeInMillis = sms.timeStamp!! * 1000
                val builder = date.toDateBuilder()
                builder.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY))
                builder.set(Calendar.MINUTE, c.get(Calendar.MINUTE))
                builder.set(Calendar.SECOND, c.get(Calendar.SECOND))
                date = builder.toDate()
            }

            // Without any sum or amount, only the account is returned.
            transaction = if (sum == null && amount == null) {
                null
            } else {
                val movementId = getTextHash(sms)
                val accountRef = PluginTransaction.AccountReference.ById(account.id!!)
                // When only an amount exists and it is in the account's instrument, its sum also
                // serves as the account sum.
                val movementSum = if (sum == null && amount?.instrument == account.instrument) amount?.sum else sum
                val movement = PluginTransaction.Movement(movementId, accountRef, amount, movementSum, fee)
                // The counterpart movement is added only when its instrument equals the amount's,
                // and it carries the opposite sum.
                val transferMovement = if (transferRef != null && transferRef.instrument == amount?.instrument) {
                    PluginTransaction.Movement(account = transferRef, sum = amount!!.sum.negate())
                } else null
                // The merchant comes from the "payee" column, together with the mcc and the
                // location.
                val merchant = parsedData.categoryName?.let {
                    PluginMerchant(PluginMerchant.Title.Full(it), parsedData.mcc, location)
                }
                PluginTransaction(Pair(movement, transferMovement), date, null, merchant, parsedData.originalPayee)
            }
        } else {
            transaction = null
            account = null
        }
        return if (account == null) Either.Left(parsingResult.status) else Either.Right(account to transaction)
    }

    /**
     * Adds the parsed value to the previous sum when one is given. Text that AmountParser yields
     * no value for throws NumberFormatException.
     */
    fun parseSum(value: String, sum: BigDecimal?): BigDecimal {
        val res = AmountParser.parse(value)
        res?.value?.let {
            return if (sum != null) it.add(sum) else it
        }
        throw NumberFormatException("invalid sum $value")
    }

    companion object

    /**
     * Reparses every message of the last three days without deleting old rows. The session takes
     * its company from the first parsed pair and is used for all of them.
     */
    fun processPendingSms() {
        val parsedSmsList = fetchPreviousSmsList(null).mapNotNull { sms ->
            when (val result = parseAccountAndTransaction(sms, null)) {
                is Either.Right -> result.value
                is Either.Left -> null
            }
        }
        val first = parsedSmsList.firstOrNull()
        if (first != null) {
            val session = createPluginSession(TransactionEntity.Source.SMS, first.first.company)
            saveParsedTransactions(parsedSmsList, session)
            collectSavedTransactions(session)
        }
    }

    /**
     * A repeat is reported as TRANSACTION_DELETED and is neither flagged nor saved.
     */
    fun importSms(sms: SMS, source: TransactionEntity.Source, location: Location?): ProcessResult {
        if (isDuplicateSms(sms)) {
            return ProcessResult(ParsingStatus.TRANSACTION_DELETED, null, emptyList())
        }

        try {
            // The recent list is fetched before this message is saved, so it holds the message
            // only if it was already stored. This step also deletes rows older than the window.
            fetchPreviousSmsList(sms).let { previousSmsList ->
                return processSms(sms, source, location, previousSmsList).also { result ->
                    setSmsFlags(sms, result.status)
                    setSmsType(sms, result.status)
                }
            }
        } finally {
            // The message is saved even when processing throws.
            sms.saveImmediately()
        }
    }

    /**
     * error is set only for failures; transactions lists only what this import inserted.
     */
    data class ProcessResult(val status: ParsingStatus, val error: ImportProblem?, val transactions: List<Transaction>)
}
