/*
 * Sets the app up from bank SMS in two parsing passes. setupApp checks shouldParseSms and starts a
 * match-only pass over the last three calendar months. Each result arrives in onParsingCompleted,
 * which groups drafts per company into AccountData rows with a co-occurrence matrix and queues
 * positive incomes. After that pass ends, merged accounts that have a payee become card accounts,
 * queued incomes are binned into day histograms and a default-mode pass starts. Its end, or the
 * end of a pass that created no account, runs finalizeSmsImport, which turns regular incomes into
 * tagged monthly reminders, adjusts start balances and updates the income budget; the phase flag
 * is never reset, so collecting happens once per instance.
 */
package ru.dalretra.android.domain.interactor.wizardsetup

import plugins.AnalyticsTracker
import android.database.Cursor
import app.calendar.YearMonth
import kotlinx.coroutines.withContext
import permissions.PermissionsManager
import io.reactivex.Scheduler as SchedulerProvider
import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.SimpleBudgetChallenge
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.smslist.SmsListDelegate
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor
import ru.dalretra.android.zenplugin.AccountResolver
import ru.dalretra.android.zenplugin.TransactionDraft
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.data.preferences.UserPreferences
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import setup.SetupInteractor
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.UUID
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Sets up the app from bank SMS: creates card accounts found in SMS, salary reminders and the income budget.
 *
 * @see SmsListInteractor
 */
class WizardSetupInteractor : SmsListDelegate, SetupInteractor {

    /**
     * The collaborators below are lateinit and set from outside; reading any of them before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var smsListInteractorProvider: Provider<SmsListInteractor>

    lateinit var budgetService: BudgetService

    lateinit var budgetStore: SchedulerProvider

    lateinit var analytics: AnalyticsTracker

    lateinit var permissionsManager: PermissionsManager

    lateinit var backgroundDispatcher: CoroutineContext

    lateinit var smsSource: SmsMessageSource

    lateinit var reportPreferences: ReportPreferences

    lateinit var userPreferences: UserPreferences

    // Analytics
    private var bankSmsReceived = false

    private var accountsCreated = false

    private var remindersCreated = false

    private var transactionsCreated = false

    /**
     * Cached by salaryTagId(); once it is set, including to the placeholder id, the tag search
     * does not run again.
     */
    private var salaryTagId: String? = null

    /**
     * Resolved from the provider on first use, so the provider must be assigned before any parse
     * call.
     */
    private val smsListInteractor by lazy { smsListInteractorProvider.get() }

    /**
     * True during the first, match-only pass; cleared once when that pass ends and never set back,
     * so a later pass only records whether transactions were created.
     */
    private var collectingSms = true

    /** Company id -> data. */
    private var companyDataById: MutableMap<Long, CompanyData> = mutableMapOf()

    /** Income transactions with a positive sum collected while SMS are scanned for accounts. */
    private var pendingSmsTransactions: MutableList<TransactionDraft> = mutableListOf()

    /**
     * For each income key, 93 counters: slot monthIndex * 31 + dayOfMonth - 1 over the three
     * scanned months.
     */
    private var incomeHistogram: MutableMap<IncomeData, IntArray> = mutableMapOf()

    private val monthsToScan = 3

    /**
     * Captured when the instance is built; every period boundary and the salary-day check use this
     * value.
     */
    private val today = Date()

    /**
     * Month two months before the current one, so month indexes 0..2 end with the current month;
     * today in May gives March.
     */
    private val periodStart = YearMonth(DateHelper.addMonths(today, -(monthsToScan - 1)))

    private val instrumentConverter: (BigDecimal, Long, Long, Date) -> BigDecimal =
        { sum, from, to, date -> Instrument.convertAmountOnDate(sum, from, to, date) }

    /**
     * Early in the month the second pass also covers the previous month: on the 5th it starts on
     * the 5th of the previous month, on the 20th at the start of the current month.
     */
    private val startDayForParsingTransactions =
        if (DateHelper.getDayOfMonth(today) < 8) DateHelper.addMonths(today, -1) else DateHelper.getMonthStart(today)

    private fun isWithoutCompany(it: Account) = it.company == null

    /**
     * True for accounts with no company whose type is neither debt nor cash.
     */
    private fun isDummyAccount(it: Account) =
        isWithoutCompany(it) && it.type !in setOf("debt", "cash")

    private fun hasSmsPermission() = permissionsManager.isGranted(Permission.PERMISSION_SMS)

    /**
     * When parsing is not allowed, only the block on the background dispatcher runs and the
     * dummy-account cleanup is skipped.
     */
    override suspend fun setupApp() {
        if (!shouldParseSms()) {
            withContext(backgroundDispatcher, WizardSetupInteractorSetupAppClosure2())
            return
        }
        startSmsParsing()
        removeDummyAccounts()
    }

    suspend fun startSmsParsing() {
        smsListInteractor.parseSmsFrom(
            periodStart.toDate(),
            ParseSmsService.ParsingMode.ONLY_MATCH
        )
    }

    /**
     * Parsing needs SMS permission, the user setting, and no account that already has a plugin
     * connection.
     */
    fun shouldParseSms(): Boolean {
        if (hasSmsPermission() && userPreferences.isSmsParsingEnabled()) {
            var cursor: Cursor? = null
            try {
                cursor = DatabaseManager.getDatabase()
                    .rawQuery("SELECT id FROM `account` WHERE pluginConnection IS NOT NULL LIMIT 1", null)
                // A null cursor or zero rows means no account is plugin-connected yet.
                return cursor == null || cursor.count == 0
            } catch (e: Exception) {
                // A failed query counts as nothing connected, so parsing goes ahead.
                return true
            } finally {
                cursor?.close()
            }
        }
        return false
    }

    /**
     * Called once per parsed SMS; the phase flag decides whether a result is grouped for account
     * detection or only counted for analytics.
     */
    override fun onParsingCompleted(result: ParseSmsService.ParsingResult?) {
        if (result != null) {
            bankSmsReceived = true
        }
        if (collectingSms) {
            result?.data?.let(::registerSmsTransaction)
        } else if (result?.status == ParseSmsService.ParsingStatus.TRANSACTION_CREATED) {
            transactionsCreated = true
        }
        // Returns until the last SMS of the batch (position count - 1); a null result goes
        // straight to the end-of-pass handling.
        if (result != null && result.position < result.count - 1) {
            return
        }
        if (collectingSms) {
            collectingSms = false
            // Only when accounts were created are queued incomes binned and the second pass
            // started; that pass's last callback ends up in finalizeSmsImport below.
            if (createAccountsFromSms()) {
                accountsCreated = true
                processPendingSms()
                smsListInteractor.parseSmsFrom(startDayForParsingTransactions, ParseSmsService.ParsingMode.DEFAULT)
                return
            }
            // With no account created the queued incomes are dropped, so the histogram stays empty
            // and no reminders follow.
            pendingSmsTransactions = mutableListOf()
        }
        smsListInteractor.reset()
        finalizeSmsImport()
        analytics.logEvent("registration.sms_parsed", mapOf(
            "bank_sms" to bankSmsReceived,
            "accounts_created" to accountsCreated,
            "reminders_created" to remindersCreated,
            "transactions_created" to transactionsCreated
        ))
    }

    override fun onSmsParsingEnabled(account: Account) { /* unused */
    }

    override fun onParseResult(
        result: ParseSmsService.ParsingResult,
        account: AccountResolver.ResolvedAccount,
        listener: LinkOrCreateAccountFragment.AccountSelectionListener
    ) {
        // Answers every account-selection request with a skip.
        listener.onSkipped()
    }

    suspend fun adjustCashBalance() {
        withContext(backgroundDispatcher, WizardSetupInteractorAdjustCashBalanceClosure2())
    }

    /**
     * Runs only if at least one account has a company; every account that isDummyAccount accepts
     * is rebuilt by id, marked processed and saved in one context.
     */
    suspend fun removeDummyAccountsIfNeeded() {
        withContext(backgroundDispatcher) {
            val accounts = SessionCache.getAccounts().values
            if (accounts.any { !isWithoutCompany(it) }) {
                val context = ObjectTable.Context()
                accounts.filter { isDummyAccount(it) }.forEach {
                    val account = Account(it.id)
                    account.markProcessed()
                    account.attachContext(context)
                }
                context.saveAll()
            }
        }
    }

    private suspend fun removeDummyAccounts() {
        removeDummyAccountsIfNeeded()
        adjustCashBalance()
    }

    /**
     * Counts collected income SMS by month and day of month for every sum and account.
     * Resets [pendingSmsTransactions] after finish.
     */
    private fun processPendingSms() {
        // The parser is used only to match each draft to an account.
        val parser = smsListInteractor.smsParserFactory.createParseSmsService(smsListInteractor)
        for (transaction in pendingSmsTransactions) {
            val monthDiff = YearMonth(transaction.transactionDate).monthsSince(periodStart)
            // Drafts outside the three scanned months would index past the 93 slots.
            if (monthDiff < 0 || monthDiff >= monthsToScan)
                continue
            try {
                // A parse that throws, or a draft left with no matched account, drops that draft.
                parser.parseData(transaction, ParseSmsService.ParsingMode.ONLY_ACCOUNTS)
            } catch (e: Throwable) {
                continue
            }
            val account = transaction.incomeHolder.matchedAccount ?: continue
            // If the conversion throws, the empty catch swallows it and the draft is still
            // counted.
            try {
                // The threshold is compared in instrument 2
                val transactionSum = Instrument.convertAmountOnDate(transaction.incomeSum, account.instrument, 2L, transaction.transactionDate)
                if (transactionSum != null && abs(transactionSum.toDouble()) < 5000.0) {
                    // Don't process small sums
                    continue
                }
            } catch (e: Throwable) {
            }
            val sum = Decimal(transaction.incomeSum)
            val accountId = account.id
            val instrumentId = account.instrument.toLong()
            // Key is sum, account and instrument, so only equal repeated amounts share a
            // histogram; an income on the 15th of month index 1 increments slot 31 + 14 = 45.
            incomeHistogram.getOrPut(IncomeData(sum, accountId, instrumentId)) {
                IntArray(monthsToScan * 31)
            }[monthDiff * 31 + DateHelper.getDayOfMonth(transaction.transactionDate) - 1]++
        }
        pendingSmsTransactions = mutableListOf()
    }

    /**
     * Fills a missing instrument from the holder or the user currency, then feeds the draft to its
     * company's grouping.
     */
    private fun registerSmsTransaction(transaction: TransactionDraft) {
        val company: Long
        if (transaction.incomeDirection == MoneyObject.Direction.income) {
            company = transaction.incomeHolder.company.toLong()
            if (transaction.incomeInstrumentId == null) {
                transaction.incomeInstrumentId = transaction.incomeHolder?.instrument
                    ?: SessionCache.getUser().currency
            }
            // Positive incomes are copied onto the outcome side and queued for the salary
            // histogram; both directions still reach the company grouping.
            if (transaction.incomeSum.signum() == 1) {
                transaction.outcomeHolder = transaction.incomeHolder
                transaction.opOutcome = null
                transaction.outcomeSum = null
                transaction.outcomeInstrumentId = null
                pendingSmsTransactions.add(transaction)
            }
        } else {
            company = transaction.outcomeHolder.company.toLong()
            if (transaction.outcomeInstrumentId == null) {
                transaction.outcomeInstrumentId = transaction.outcomeHolder?.instrument
                    ?: SessionCache.getUser().currency
            }
        }
        val companyData = companyDataById.getOrPut(company) {
            CompanyData()
        }
        addTransactionToCompany(transaction, companyData, instrumentConverter)
    }

    /**
     * Adds the account of [data] to [companyData] and counts the transaction for every account
     * whose estimated balance matches it.
     */
    fun addTransactionToCompany(
        data: TransactionDraft,
        companyData: CompanyData,
        instrumentConverter: (BigDecimal, Long, Long, Date) -> BigDecimal
    ) {
        // Income adds a positive sum and outcome a negated one, so each sum moves a running
        // balance the way the SMS balance does.
        val account: AccountResolver.ResolvedAccount
        val sum: BigDecimal
        val instrument: Long
        if (data.incomeDirection == MoneyObject.Direction.income) {
            account = data.incomeHolder
            sum = data.incomeSum ?: BigDecimal.ZERO
            instrument = data.incomeInstrumentId.toLong()
        } else {
            account = data.outcomeHolder
            sum = (data.outcomeSum ?: BigDecimal.ZERO).negate()
            instrument = data.outcomeInstrumentId.toLong()
        }
        // The reported balance falls back to balance2; balanceDate is in epoch seconds.
        val accountData = AccountData(
            account.syncIds?.map { it as String } ?: emptyList(),
            account.instrument ?: instrument,
            account.balance ?: account.balance2,
            account.balance ?: account.balance2,
            data.transactionDate.time / 1000,
            !data.payee.isNullOrEmpty()
        )
        // size is read before any insert, so the loop below never reaches a newly added account;
        // its diagonal starts at 1 instead.
        val size = companyData.accounts.size
        // Accounts are identified by instrument plus the exact sync id list.
        var index = companyData.accounts.indexOfFirst {
            it.instrument == accountData.instrument && it.syncId == accountData.syncId
        }
        // Keeps the matrix square: existing rows get a zero column, and the new row has zeros and
        // 1 on its diagonal.
        if (index < 0) {
            val newRow = ArrayList<Int>()
            for (i in 0 until size) {
                newRow.add(0)
            }
            newRow.add(1)
            companyData.accounts.add(accountData)
            for (row in companyData.transactionMatrix) {
                row.add(0)
            }
            companyData.transactionMatrix.add(newRow)
            index = size
        }
        val row = companyData.transactionMatrix[index]
        for (i in 0 until size) {
            val existing = companyData.accounts[i]
            if (i == index) {
                // Without a reported balance the last known balance is advanced by the sum; a
                // reported balance replaces it. The estimate is reset and the diagonal counts the
                // transaction.
                if (accountData.balance == null && existing.balance != null) {
                    existing.balance = existing.balance!! + sum
                } else if (accountData.balance != null) {
                    existing.balance = accountData.balance
                }
                existing.balanceEstimated = existing.balance
                existing.balanceDate = accountData.balanceDate
                if (accountData.hasPayeeTransaction) {
                    existing.hasPayeeTransaction = true
                }
                row[i] = row[i] + 1
            } else if (existing.balanceEstimated != null && accountData.balance != null) {
                // Exact check: estimate 1000 with sum -200 matches a reported 800.
                var matches = accountData.balance == existing.balanceEstimated!! + sum
                if (!matches) {
                    val converted = instrumentConverter(sum, instrument, existing.instrument, data.transactionDate)
                    val difference = accountData.balance!! - existing.balanceEstimated!! - converted
                    // Fallback across instruments: converted sum 100 with difference 3 gives 0.03
                    // < 0.05, a match; a zero converted sum never matches.
                    matches = converted.signum() != 0 && abs(difference.toDouble() / converted.toDouble()) < 0.05
                }
                if (matches) {
                    existing.balanceEstimated = accountData.balance
                    row[i] = row[i] + 1
                }
            }
        }
    }

    /**
     * Merges similar accounts and creates card accounts from [companyDataById]
     *
     * @return `true` if at least one account was created
     */
    private fun createAccountsFromSms(): Boolean {
        // All new accounts share one context and are saved together.
        val context = ObjectTable.Context()
        val usedCompanies = SessionCache.getAccounts().values.mapNotNull { it.company }.toMutableSet()
        var accountCreated = false
        for ((company, companyData) in companyDataById) {
            for (accountData in mergeSimilarCompanies(companyData)) {
                // Merged accounts without any payee transaction are not created.
                if (!accountData.hasPayeeTransaction) {
                    continue
                }
                createCardAccount(accountData, company, context)
                usedCompanies.add(company)
                accountCreated = true
            }
        }
        context.saveAll()
        return accountCreated
    }

    /**
     * Merges accounts of one company that share enough transactions.
     *
     * @return list of merged accounts
     */
    fun mergeSimilarCompanies(companyData: CompanyData): List<AccountData> {
        // Greedy grouping: account i joins or forms a group, and each later j with enough shared
        // matches is folded into it or pulls i's group into j's.
        val size = companyData.accounts.size
        val matrix = companyData.transactionMatrix
        val groupOf = IntArray(size) { -1 }
        val merged = ArrayList<AccountData>()
        for (i in 0 until size) {
            val mergedIndices = LinkedHashSet<Int>()
            var group = groupOf[i]
            var target = if (group >= 0) merged[group] else companyData.accounts[i].copy()
            for (j in i + 1 until size) {
                // Matches counted in both directions; the diagonals are each account's own
                // transaction counts.
                val common = matrix[i][j] + matrix[j][i]
                val countI = matrix[i][i]
                val countJ = matrix[j][j]
                if (common > 2) {
                    val minCount = min(countI, countJ)
                    // minCount is at least 1 because each account enters the matrix with diagonal
                    // 1. Counts 5 and 4 with 3 shared give 3 / 4 = 0.75, so they merge.
                    if (common.toDouble() / minCount >= 0.6) {
                        val otherGroup = groupOf[j]
                        val other: AccountData
                        // When j already has a group, i's target is folded into j's group and the
                        // indexes of i's old group are remembered for moving.
                        if (otherGroup >= 0) {
                            if (group == otherGroup) {
                                continue
                            }
                            val otherTarget = merged[otherGroup]
                            for (k in 0 until j) {
                                if (group >= 0 && groupOf[k] == group) {
                                    mergedIndices.add(k)
                                }
                            }
                            group = otherGroup
                            other = target
                            target = otherTarget
                        } else {
                            other = companyData.accounts[j]
                        }
                        // The account with more transactions keeps its sync ids first and its
                        // instrument.
                        if (countI >= countJ) {
                            target.syncId = target.syncId + other.syncId
                        } else {
                            target.syncId = other.syncId + target.syncId
                            target.instrument = other.instrument
                        }
                        val balanceDate = target.balanceDate
                        val otherBalanceDate = other.balanceDate
                        // Balance fields come from whichever side has the newer balance date.
                        if (otherBalanceDate != null && (balanceDate == null || balanceDate < otherBalanceDate)) {
                            target.balance = other.balance
                            target.balanceDate = other.balanceDate
                            target.balanceEstimated = other.balanceEstimated
                        }
                        target.hasPayeeTransaction = target.hasPayeeTransaction || other.hasPayeeTransaction
                        mergedIndices.add(j)
                    }
                }
            }
            if (group < 0) {
                group = merged.size
                merged.add(target)
            }
            for (mergedIndex in mergedIndices) {
                groupOf[mergedIndex] = group
            }
            groupOf[i] = group
        }
        val result = ArrayList<AccountData>()
        // toSet keeps first-seen order, so each group is returned once, in index order.
        for (group in groupOf.toSet()) {
            if (group >= 0) {
                result.add(merged[group])
            }
        }
        return result
    }

    /**
     * The challenge is loaded or created and saved with the rest of the finalize context.
     */
    private fun createBudgetChallenge(context: ObjectTable.Context) {
        val challenge = SimpleBudgetChallenge()
        challenge.loadOrCreate()
        challenge.attachContext(context)
    }

    /**
     * Everything is attached to one context and saved once; the budget update runs after that
     * save.
     */
    private fun finalizeSmsImport() {
        val defaultCurrency = SessionCache.getUser().currency
        // Zero-based day index, to compare with histogram slots.
        val day = DateHelper.getDayOfMonth(today) - 1
        val context = ObjectTable.Context()
        var totalIncome = BigDecimal.ZERO
        for ((data, histogram) in incomeHistogram) {
            val salaryResult = findSalaryDay(histogram, day) ?: continue
            // Total income is converted into the user currency on today's date for the budget.
            totalIncome += Instrument.convertAmountOnDate(data.sum.value, data.instrument, defaultCurrency, today)
            val income = data.sum.value
            val account = data.account
            remindersCreated = true
            tagMatchingTransactions(account, income)
            val reminderDay = salaryResult.first + 1
            // If this month's income already came, the reminder starts next month (shift 3),
            // otherwise in the current month (shift 2).
            val dateToCreate = if (salaryResult.second) {
                periodStart.shift(3).toDate()
            } else {
                periodStart.shift(2).toDate()
            }
            createReminder(reminderDay, dateToCreate, account, income, context)
        }
        incomeHistogram = mutableMapOf()
        // The challenge and budget update need a positive total, so no regular income means
        // neither is touched.
        if (totalIncome.signum() > 0) {
            createBudgetChallenge(context)
        }
        applyDummyTransactions(context)
        context.saveAll()
        if (totalIncome.signum() > 0) {
            updateBudget(totalIncome, today)
        }
    }

    /**
     * Finds a tag titled Зарплата or Salary, ignoring case.
     */
    private fun salaryTagId(): String {
        if (salaryTagId == null) {
            for (tag in SessionCache.getTagMap().values) {
                val title = tag.title ?: continue
                if (title.equals("Зарплата", ignoreCase = true) || title.equals("Salary", ignoreCase = true)) {
                    salaryTagId = tag.id
                    break
                }
            }
        }
        // With no matching tag a fixed placeholder id is cached, so the search is not repeated;
        // tagMatchingTransactions checks for it.
        if (salaryTagId == null)
            salaryTagId = "00000000-0000-0000-0000-000000000000"
        return salaryTagId!!
    }

    /**
     * Tags earlier transactions of this amount on this account that carry no tag or the correction
     * tag, clears their comment and bumps changed.
     */
    private fun tagMatchingTransactions(accountId: String, sum: BigDecimal) {
        if (salaryTagId() == "00000000-0000-0000-0000-000000000000")
            return // no salary tag
        //language=sql
        DatabaseManager.getDatabase().execSQL(
            "UPDATE `transaction` SET changed = " + DateHelper.getTimestamp() + ", tag = '" + salaryTagId() +
                "', comment = NULL WHERE incomeAccount = outcomeAccount AND incomeAccount = '" + accountId +
                "' AND cast(income AS REAL) == '" + sum + "' AND (tag IS NULL OR tag = '' OR tag = '" +
                SessionCache.getCorrectionTagId() + "')"
        )
    }

    /**
     * Finds the day of a regular monthly income in a histogram of [monthsToScan] months by 31 days.
     *
     * @return pair of day index in the first month and whether the income has already come in the current month,
     * or `null` if there is no regular income
     */
    fun findSalaryDay(days: IntArray, day: Int): Pair<Int, Boolean>? {
        // Rejects the histogram if any day holds two incomes or two incomes are fewer than 7 slots
        // apart.
        if (days.size != 93)
            throw IllegalArgumentException("days array must have size = 93")
        var anyPreviousDay = -1
        for (i in days.indices) {
            val count = days[i]
            if (count > 1)
                return null
            if (count == 1) {
                if (anyPreviousDay >= 0 && i - anyPreviousDay < 7) // Income too often
                    return null
                anyPreviousDay = i
            }
        }
        // Each income day in the first month needs a hit within ±2 days in month 1, plus either a
        // hit in month 2 or a window not yet past today.
        for (i in 0 until 31) {
            if (days[i] > 0) {
                val currentMonthDay = findPeakDay(days, 2, i, 2)
                // Incomes in slots 9 and 40 with none in month 2 and day 4 pass because 9 + 2 >=
                // 4, giving (9, false); with day 19 the check fails.
                if (findPeakDay(days, 2, i, 1) >= 0 && (currentMonthDay >= 0 || i + 2 >= day)) {
                    return Pair(i, currentMonthDay >= 0)
                }
            }
        }
        return null
    }

    /**
     * Finds the first day with at least one event within +-[range] days from [anchorDay] of the month
     * with index [monthsToScan]
     *
     * @return the found day index or -1
     */
    private fun findPeakDay(monthFloatingHistogram: IntArray, range: Int, anchorDay: Int, monthsToScan: Int): Int {
        // The monthsToScan parameter shadows the field and here means the month index; anchor 9 in
        // month 2 gives center 71 and scans 69..73, clamped to the array.
        val center = anchorDay + monthsToScan * 31
        var firstDay = max(0, center - range)
        val lastDay = min(monthFloatingHistogram.size - 1, center + range)
        if (firstDay <= lastDay) {
            // Returns the first slot in the window with a positive count.
            while (monthFloatingHistogram[firstDay] <= 0) {
                if (firstDay == lastDay) {
                    return -1
                }
                firstDay++
            }
            return firstDay
        }
        return -1
    }

    /**
     * Creates a card account with zero credit limit and a start balance equal to the found
     * balance, or zero if none was found.
     */
    private fun createCardAccount(it: AccountData, company: Long, context: ObjectTable.Context): Account {
        val account = Account().apply {
            id = UUID.randomUUID().toString()
            type = "ccard"
            this.company = company
            balance = it.balance ?: BigDecimal.ZERO
            instrument = it.instrument
            creditLimit = BigDecimal.ZERO
            startBalance = balance
            addSyncIds(it.syncId)
            var accountTitle = getCompany().title
            val syncId = syncIds?.firstOrNull() as String?
            if (syncId != null) {
                // A first sync id 1234567 gives the title "<company title> *4567".
                accountTitle = accountTitle + " *" + syncId.takeLast(4)
            }
            title = accountTitle
            markPendingInsert()
            attachContext(context)
        }
        return account
    }

    /**
     * @param accountId account of the income
     * @param sum income sum
     */
    private fun createReminder(
        day: Int, dateToCreate: Date, accountId: String, sum: BigDecimal, context: ObjectTable.Context
    ) {
        val reminder = Reminder()
        // Last day of dateToCreate's month, taking dateToCreate as a month start.
        val dayOfMonth = DateHelper.getDayOfMonth(DateHelper.addDays(DateHelper.addMonths(dateToCreate, 1), -1))
        reminder.income = sum
        reminder.incomeAccount = accountId
        reminder.outcome = BigDecimal.ZERO
        reminder.outcomeAccount = accountId
        reminder.user = SessionCache.getUserLid()
        // Clamps the salary day to the month length: day 31 in a 30-day month gives the 30th.
        reminder.date = DateHelper.addDays(dateToCreate, min(day, dayOfMonth) - 1)
        reminder.interval = "month"
        reminder.step = 1L
        // Monthly reminder with a single point 0, tagged with the salary tag.
        reminder.points = HashSet<Any?>()
        reminder.points.add(0L)
        reminder.addTag(salaryTagId())
        reminder.attachContext(context)
    }

    /**
     * Each transaction on one account tagged with the correction tag is folded into that account's
     * start balance and marked processed.
     */
    private fun applyDummyTransactions(context: ObjectTable.Context) {
        val dummyAccounts = mutableMapOf<String, Account>()
        val tagRootId = SessionCache.getCorrectionTagId()
        val dummyTransactions = ObjectTable.findAll(
            Transaction::class.java, "incomeAccount = outcomeAccount AND tag = '$tagRootId'", null, null
        )
        for (transaction in dummyTransactions) {
            // One Account object per id collects all its corrections, and its balanceSyncedData is
            // cleared once.
            var account = dummyAccounts[transaction.outcomeAccount]
            if (account == null) {
                account = Account(transaction.outcomeAccount)
                account.markPendingUpdate()
                account.balanceSyncedData = null
                account.attachContext(context)
                dummyAccounts[account.id] = account
            }
            // Debt, loan and deposit accounts keep their start balance and their correction
            // transactions.
            if (account.type != "debt" && account.type != "loan" && account.type != "deposit") {
                account.startBalance = account.startBalance + (transaction.income - transaction.outcome)
                transaction.markProcessed()
                transaction.attachContext(context)
            }
        }
    }

    private fun updateBudget(income: BigDecimal, date: Date) {
        // Uses the month period that contains date and starts on the user's month start day.
        val budgetPeriod = MonthPeriod(PlatformDate(date.time), reportPreferences.monthStartDay)
        budgetService.fetchBudget(listOf(budgetPeriod)).subscribe { list ->
            for (index in list.indices) {
                val budgetVO = list[index]
                // Only the income budget row keyed by the salary tag is updated.
                if (budgetVO.type != BudgetService.BudgetVO.BudgetType.income || budgetVO.id != salaryTagId()) {
                    continue
                }
                // Stops if the budget already equals the income, avoiding a redundant change.
                if (budgetVO.budget == income) {
                    return@subscribe
                }
                val newBudget = budgetVO.copy()
                newBudget.budget = income
                val onBudgetSaved = WizardSetupInteractorUpdateBudgetClosure1x1(this)
                budgetService.applyChangeInBudget(newBudget, list, index).flatMapCompletable { onBudgetSaved(it) }.subscribe()
                break
            }
        }
    }

    /**
     * Histogram key; data class equality makes repeats of the same sum, account and instrument
     * share one counter array.
     */
    private data class IncomeData(
        var sum: Decimal,
        var account: String,
        val instrument: Long
    )

    /**
     * accounts[a] pairs with the square transactionMatrix, where [a][b] counts a's transactions
     * whose balance continued b's estimate.
     */
    data class CompanyData(
        val accounts: MutableList<AccountData> = ArrayList(),
        val transactionMatrix: MutableList<MutableList<Int>> = ArrayList()
    )

    /**
     * syncId holds the merged sync ids; balanceEstimated follows the chain of matched balances;
     * balanceDate is in epoch seconds.
     */
    data class AccountData(
        var syncId: List<String>,
        var instrument: Long,
        var balance: BigDecimal?,
        var balanceEstimated: BigDecimal?,
        var balanceDate: Long?,
        var hasPayeeTransaction: Boolean
    )
}
