/*
 * Loads a timeline of posted transactions and planned reminders in pages around a date, keeping
 * cursor state between calls. loadInitial stores the filter, sort order and planned flag and
 * fetches around a start date; fetchMoreTop, fetchMoreBottom and fetchAroundItem then extend or
 * re-centre the window from the stored topDate, bottomDate and hasMore flags. Each page joins
 * transaction and reminder rows, sorts them by date, created and id, and pulls in the rest of the
 * boundary day through a recursive call. Every query is limited by buildAccountFilter, which
 * splits the user's own, debt and other accounts into OR-ed predicates. With a single-account
 * filter, older pages also get running balances carried across calls.
 */
package ru.dalretra.mobile.domain.service.transactions

import app.budget.Instrument2 as Instrument
import amount.Amount
import predicate.Predicate
import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.ChangeTrackingFilter
import ru.dalretra.mobile.domain.model.predicate.ChangedStatePredicate
import ru.dalretra.mobile.domain.model.predicate.CommentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NamePredicate
import ru.dalretra.mobile.domain.model.predicate.NamePredicate2
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2 as TransactionPredicate
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.DateUtils.addDays

/**
 * Holds one managed object context plus paging state, so calls on one instance depend on what
 * earlier calls left behind; loadInitial is the call that resets the filter and the paging flags.
 */
class TimelineLoaderDelegate(
    private val contextFactory: ManagedObjectContextFactory,
    private val today: PlatformDate,
) {
    /**
     * Replaced by resetContext; fetches and saves made after that use the new context.
     */
    private var context = contextFactory.createContext()
    /**
     * Set only by loadInitial and read by every fetch, count and bulk update; null means no filter
     * criteria beyond the account split.
     */
    private var baseFilter: OperationPredicate? = null
    /**
     * Passed to mergeFilters together with the account predicate in each request builder.
     */
    private var sortOrder: Predicate? = null
    /**
     * When false, pages hold transactions only and no reminder rows are requested.
     */
    private var includePlanned = true
    /**
     * topDate and bottomDate are the paging cursors set by fetchTopOperations and
     * fetchBottomOperations; null means that side has no more to load.
     */
    private var topDate: PlatformDate? = null
    private var bottomDate: PlatformDate? = null
    /**
     * maxDate and minDate are set only by updateBounds and checked by isDateWithinBounds; minDate
     * also gates balances in findAccountAmount.
     */
    private var maxDate: PlatformDate? = null
    private var minDate: PlatformDate? = null
    /**
     * Both flags are set back to true only in loadInitial and turned false when a page comes back
     * shorter than its count.
     */
    var hasMoreTop = true
        private set
    var hasMoreBottom = true
        private set
    /**
     * Balance left after the last balanced item; the next older page starts from it instead of the
     * account's stored balance.
     */
    private var runningBalance: Decimal? = null

    // MARK: - Initial Load

    fun loadInitial(
        filter: OperationPredicate? = null,
        sortOrder: Predicate? = null,
        includePlanned: Boolean = true,
    ): List<TimelineTransaction> {
        this.includePlanned = includePlanned
        this.baseFilter = filter
        hasMoreTop = true
        hasMoreBottom = true
        // Cleared so that balances for the new first page start again from the account's stored
        // balance.
        runningBalance = null
        this.sortOrder = sortOrder

        // With no end date in the filter the start is tomorrow, so rows dated today fall below it
        // with the older ones.
        val end = filter?.date?.end ?: addDays(today, 1)
        // No anchor item, so the result is the newer page followed directly by the older page.
        val result = fetchAround(end, null)
        updateBounds(result, null, null)
        return result
    }

    // MARK: - Paged Fetching

    fun fetchTransactions(filter: OperationPredicate?, sortOrder: Predicate?, forward: Boolean): List<TimelineTransaction> {
        // Without a filter an empty DateRange is used. When forward is true, the range ends one
        // day after topDate and starts at bottomDate, for whichever of those is set.
        var dateRange = filter?.date ?: DateRange()
        if (forward) {
            topDate?.let { dateRange = dateRange.copy(end = addDays(it, 1)) }
        }
        if (forward) {
            bottomDate?.let { dateRange = dateRange.copy(start = it) }
        }
        return requestTransactions(filter, dateRange, sortOrder, null)
    }

    /**
     * Same range handling as fetchTransactions, but it starts from the filter's own date range, so
     * a filter is required here.
     */
    fun fetchReminders(filter: OperationPredicate, sortOrder: Predicate?, forward: Boolean): List<TimelineTransaction> {
        var dateRange = filter.date
        if (forward) {
            topDate?.let { dateRange = dateRange.copy(end = addDays(it, 1)) }
        }
        if (forward) {
            bottomDate?.let { dateRange = dateRange.copy(start = it) }
        }
        return requestReminders(filter, dateRange, sortOrder, null)
    }

    fun fetchMoreTop(): List<TimelineTransaction> {
        // Returns nothing until a page has set topDate; loadInitial must run first.
        if (!hasMoreTop) return emptyList()
        val topDate = topDate ?: return emptyList()
        // The day after the cursor becomes the start of the range, so this page holds dates from
        // there onward.
        val date = addDays(topDate, 1)
        val result = fetchTopOperations(date, 25, null)
        // The requested start date is passed as the explicit first bound, so minDate becomes that
        // date; maxDate comes from the newest row while hasMoreTop holds.
        updateBounds(result, date, null)
        return result
    }

    fun fetchMoreBottom(): List<TimelineTransaction> {
        if (!hasMoreBottom) return emptyList()
        val bottomDate = bottomDate ?: return emptyList()
        // Pages older rows ending at the cursor day, with balance correction continuing from
        // runningBalance.
        val result = fetchBottomOperations(bottomDate, 25, null, true)
        // bottomDate is passed as the explicit maxDate, and minDate comes from the oldest row
        // while hasMoreBottom holds.
        updateBounds(result, null, bottomDate)
        return result
    }

    fun fetchAroundItem(item: TimelineTransaction): List<TimelineTransaction> {
        // The day after the item's date is the load point, so rows from the item's own day fall on
        // the older side.
        val date = addDays(item.date, 1)
        // Reset so that balances for the re-centred page start again from the account's stored
        // balance.
        runningBalance = null
        val result = fetchAround(date, item)
        updateBounds(result, null, null)
        return result
    }

    /**
     * Only a set cursor limits the check; with both null every date counts as loaded.
     */
    fun isDateWithinLoadedRange(date: PlatformDate): Boolean {
        topDate?.let { if (date > it) return false }
        bottomDate?.let { if (date < it) return false }
        return true
    }

    /**
     * Like isDateWithinLoadedRange, but against the bounds recorded by updateBounds.
     */
    fun isDateWithinBounds(date: PlatformDate): Boolean {
        maxDate?.let { if (date > it) return false }
        minDate?.let { if (date < it) return false }
        return true
    }

    /**
     * Counts over the whole base filter with no date range; 0 when the user has no own account.
     */
    fun countTransactions(): Int {
        val request = buildTransactionRequest(baseFilter, null, sortOrder) ?: return 0
        return context.count(request)
    }

    fun countReminders(): Int {
        val request = buildReminderRequest(baseFilter, null, sortOrder) ?: return 0
        return context.count(request)
    }

    fun hasPendingOperations(): Boolean {
        val tomorrow = addDays(today, 1)
        // Without a base filter an empty reminder predicate is used, so any pending reminder
        // counts.
        val base = baseFilter ?: ReminderMarkerPredicate()
        // Open range from tomorrow covering planned and inserted states; this request is built
        // directly and skips the PLANNED-only narrowing in buildReminderRequest.
        val futureFilter = base.copy(
            date = DateRange(start = tomorrow, end = null),
            states = setOf(MoneyOperation.State.PLANNED, MoneyOperation.State.INSERTED),
        )
        // No own accounts means no request can be built, which reports that nothing is pending.
        val accountFilter = buildAccountFilter(context, futureFilter) ?: return false
        val request = FetchRequest(
            ReminderMarker::class,
            mergeFilters(accountFilter, sortOrder),
            emptySet(),
            emptyList(),
            1,
            0,
        )
        // The request limit is 1, since only whether any row exists matters here.
        return context.count(request) > 0
    }

    /**
     * Only the context changes; filter, cursors and running balance stay as they were.
     */
    fun resetContext() {
        context = contextFactory.createContext()
    }

    // MARK: - Bulk Updates

    fun updateMoneyObjects(modifier: (ReminderMarker) -> Unit): Set<String> {
        // Without own accounts this returns an empty set and nothing is saved.
        val request = buildReminderRequest(baseFilter, null, sortOrder) ?: return emptySet()
        val objects = context.fetch(request)
        // The modifier runs on each fetched reminder in turn, and one save after the loop writes
        // all changes.
        val ids = objects.map { obj -> modifier(obj); obj.id }
        context.save()
        return ids.toSet()
    }

    /**
     * Same flow as updateMoneyObjects, but over the transactions matched by the base filter.
     */
    fun updateTransactions(modifier: (Transaction) -> Unit): Set<String> {
        val request = buildTransactionRequest(baseFilter, null, sortOrder) ?: return emptySet()
        val objects = context.fetch(request)
        val ids = objects.map { obj -> modifier(obj); obj.id }
        context.save()
        return ids.toSet()
    }

    // MARK: - Core Fetch Methods

    private fun fetchAround(date: PlatformDate, around: TimelineTransaction? = null): List<TimelineTransaction> {
        // Clamp the load dates to the date range of the base filter
        val topDate = baseFilter?.date?.start ?: date
        // Takes the later of the filter's start and the load date, so the newer page never starts
        // before the filter allows.
        val topDateForLoad = if (topDate > date) topDate else date
        // 10 rows on the newer side and 30 on the older side make up the first page.
        val top = fetchTopOperations(topDateForLoad, 10, around)

        val bottomDate = baseFilter?.date?.end ?: date
        // Takes the earlier of the filter's end and the load date, so the older page never ends
        // after the filter allows.
        val bottomDateForLoad = if (bottomDate < date) bottomDate else date
        val bottom = fetchBottomOperations(bottomDateForLoad, 30, around, true)

        // Newer rows, then the anchor item, then older rows; each part is sorted oldest first, but
        // the whole list is not.
        return top + (if (around != null) listOf(around) else emptyList()) + bottom
    }

    private fun fetchTopOperations(
        date: PlatformDate,
        count: Int?,
        around: TimelineTransaction? = null,
    ): MutableList<TimelineTransaction> {
        // Only the recursive call, with an anchor and no count, uses a one-day window starting at
        // the given date; other calls run up to the filter's end, open when the filter has none.
        val endDate = if (around != null && count == null) {
            addDays(date, 1)
        } else {
            baseFilter?.date?.end
        }
        val dateRange = DateRange(start = date, end = endDate)

        // The same count limits transactions and reminders separately, so the combined list can
        // hold up to twice the count before trimming.
        var transactions = requestTransactions(baseFilter, dateRange, sortOrder, count).toMutableList()
        if (includePlanned) {
            transactions.addAll(requestReminders(baseFilter, dateRange, sortOrder, count))
        }

        // Transactions and reminders are counted together. Fewer than `count` means nothing newer
        // is left, and this flag turns back to true only on the next loadInitial.
        if (count != null && transactions.size < count) {
            hasMoreTop = false
        }

        // Sorted oldest first; created and then id break ties between rows on the same date,
        // giving a stable order across calls.
        transactions.sortWith(
            compareBy(
                { item: TimelineTransaction -> item.date },
                { item: TimelineTransaction -> item.created },
                { item: TimelineTransaction -> item.id },
            ),
        )

        if (around != null) {
            // In the recursive call the day's rows are trimmed by fromFirstMatch at the anchor id.
            transactions = transactions.fromFirstMatch(around.id).toMutableList()
        }

        if (count != null) {
            // After the sort this keeps the count latest rows. Example: count 10 with 8
            // transactions and 5 reminders fetched keeps the newest 10 of the 13.
            transactions = transactions.takeLast(count).toMutableList()
        }

        // Recursive fetch if at boundary
        val oldestDate = transactions.firstOrNull()
        if (oldestDate != null && count != null) {
            // Recurses without a count over the oldest row's day and inserts those rows in front,
            // so the list stays oldest first.
            transactions.addAll(0, fetchTopOperations(oldestDate.date, null, oldestDate))
        }
        // The cursor is cleared when this direction is exhausted, so fetchMoreTop then returns
        // nothing.
        topDate = if (hasMoreTop) oldestDate?.date else null
        return transactions
    }

    private fun fetchBottomOperations(
        date: PlatformDate,
        count: Int?,
        around: TimelineTransaction? = null,
        applyAmountCorrection: Boolean = true,
    ): MutableList<TimelineTransaction> {
        // In the recursive call the window is one day ending at `date`. The caller passes oldest
        // date + 1, so this covers the rest of the oldest item's day.
        val startDate = if (around != null && count == null) {
            // Example: date 10 March, the oldest row's day plus one, gives the range 9 March to 10
            // March.
            addDays(date, -1)
        } else {
            baseFilter?.date?.start
        }
        // The end is always set here, so requestTransactions and requestReminders fetch in
        // descending order.
        val dateRange = DateRange(start = startDate, end = date)

        var transactions = requestTransactions(baseFilter, dateRange, sortOrder, count).toMutableList()
        if (includePlanned) {
            transactions.addAll(requestReminders(baseFilter, dateRange, sortOrder, count))
        }

        // A short page ends paging in this direction, and the cleared cursor makes fetchMoreBottom
        // return nothing.
        if (count != null && transactions.size < count) {
            hasMoreBottom = false
            bottomDate = null
        }

        transactions.sortWith(
            compareBy(
                { item: TimelineTransaction -> item.date },
                { item: TimelineTransaction -> item.created },
                { item: TimelineTransaction -> item.id },
            ),
        )

        if (around != null) {
            // Keeps rows only before the anchor, so that day's items already returned are not
            // repeated.
            transactions = transactions.fromFirstMatch(around.id).toMutableList()
        }

        if (count != null) {
            // The fetch is newest first up to `date`: the page keeps the `count` nearest it.
            transactions = transactions.takeLast(count).toMutableList()
        }

        // Recursive fetch if at boundary: the page ends at its oldest day, and the next one starts below it
        val oldestDate = transactions.firstOrNull()
        if (oldestDate != null && count != null) {
            // Set before the recursive call, which has no count and so cannot change
            // hasMoreBottom.
            bottomDate = oldestDate.date
            // The one-day recursive fetch passes false so balances are applied once, on the full
            // list, after the day's extra rows are joined in.
            transactions.addAll(0, fetchBottomOperations(addDays(oldestDate.date, 1), null, oldestDate, false))
        }
        // Final cursor for fetchMoreBottom: the oldest row's date, or null once nothing older is
        // left.
        bottomDate = if (hasMoreBottom) oldestDate?.date else null

        if (applyAmountCorrection) {
            // Balances go through applyAmounts, which does nothing unless findAccountAmount finds
            // a single account and a balance.
            applyAmounts(transactions, baseFilter)
        }
        return transactions
    }

    // MARK: - Request Methods

    private fun requestTransactions(
        filter: OperationPredicate?,
        dateRange: DateRange<PlatformDate>,
        sortOrder: Predicate?,
        limit: Int? = null,
    ): List<TimelineTransaction> {
        // User id from the context, passed to each item factory.
        val userId = context.user.id
        // An open end means the range runs forward from its start, so rows are fetched oldest
        // first; a closed end fetches newest first.
        val ascending = dateRange.end == null

        val request = buildTransactionRequest(filter, dateRange, sortOrder) ?: return emptyList()
        // The request's sort descriptors are replaced by date, created and id; a null limit is
        // passed on as 0, the same value the builders use.
        val modified = request.copy(
            sortDescriptors = listOf(
                SortDescriptor(MoneyOperation.dateProperty(), ascending),
                SortDescriptor(Transaction.getCreatedGetter(), ascending),
                SortDescriptor(ManagedObject.idKey, ascending),
            ),
            limit = limit ?: 0,
        )

        // Only a simple single-account filter yields an account; otherwise no per-row amount is
        // computed.
        val contextAccount = findAccount(context, filter)
        val contextInstrument = contextAccount?.instrument
        val calculationContext = contextAccount?.let { CalculationContext(setOf(it.id)) }

        var objects: List<*> = context.fetch(modified)
        // Ascending results are reversed, so both cases hand back rows newest first before the
        // callers re-sort them.
        if (ascending) objects = objects.reversed()

        return objects.mapNotNull { obj ->
            val transaction = obj as Transaction
            var contextAmount: Decimal? = null
            if (contextInstrument != null && calculationContext != null) {
                // The signed change for the filtered account is income minus outcome. Example:
                // income 0 and outcome 50 give -50.
                val (income, outcome) = transaction.splitAmounts(contextInstrument, calculationContext)
                contextAmount = income - outcome
            }

            // Transfers, debts and loans get their own item types; every other type becomes a
            // plain operation item.
            when (transaction.type) {
                MoneyObject.Type.TRANSFER -> TransactionTransferItem.create(transaction, userId, contextAmount)
                MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> TimelineDebtItem.create(transaction, userId, contextAmount)
                else -> OperationMoneyObjects.create(transaction, userId, contextAmount)
            }
        }
    }

    private fun requestReminders(
        filter: OperationPredicate?,
        dateRange: DateRange<PlatformDate>,
        sortOrder: Predicate?,
        limit: Int? = null,
    ): List<TimelineTransaction> {
        val userId = context.user.id
        // Same direction rule as requestTransactions, with only date and id as sort keys since
        // reminders are not sorted by creation time.
        val ascending = dateRange.end == null

        val request = buildReminderRequest(filter, dateRange, sortOrder) ?: return emptyList()
        val modified = request.copy(
            sortDescriptors = listOf(
                SortDescriptor(MoneyOperation.dateProperty(), ascending),
                SortDescriptor(ManagedObject.idKey, ascending),
            ),
            limit = limit ?: 0,
        )

        var objects: List<*> = context.fetch(modified)
        // Reminder items are created without a context amount, so they leave running balances
        // unchanged.
        if (ascending) objects = objects.reversed()

        return objects.mapNotNull { obj ->
            val reminder = obj as ReminderMarker
            when (reminder.type) {
                MoneyObject.Type.TRANSFER -> TimelinePlannedTransferItem.create(reminder, userId)
                MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> TimelinePlannedDebtItem.create(reminder, userId)
                else -> TimelinePlannedTransactionItem.create(reminder, userId)
            }
        }
    }

    // MARK: - Request Builders

    private fun buildTransactionRequest(
        filter: OperationPredicate? = baseFilter,
        dateRange: DateRange<PlatformDate>? = null,
        sortOrder: Predicate? = this.sortOrder,
    ): FetchRequest<Transaction>? {
        // Without a filter an empty transaction predicate is used, so only the date range and the
        // account split constrain the request.
        var predicate: TransactionPredicate = if (filter != null) {
            filter.asTransactionFilter()
        } else {
            TransactionPredicate()
        }
        if (dateRange != null) {
            // An explicit range replaces the filter's own dates entirely, it is not merged with
            // them.
            predicate = predicate.copy(date = dateRange) as TransactionPredicate
        }

        // Returns null when the user has no own accounts, which callers treat as no rows or a
        // count of 0.
        val accountFilter = buildAccountFilter(context, predicate) ?: return null

        return FetchRequest(
            Transaction::class,
            mergeFilters(accountFilter, sortOrder),
            emptySet(),
            emptyList(),
            0,
            0,
        )
    }

    private fun buildReminderRequest(
        filter: OperationPredicate? = baseFilter,
        dateRange: DateRange<PlatformDate>? = null,
        sortOrder: Predicate? = this.sortOrder,
    ): FetchRequest<ReminderMarker>? {
        var predicate: ReminderMarkerPredicate = if (filter != null) {
            filter.asTransactionPredicate()
        } else {
            ReminderMarkerPredicate()
        }
        if (dateRange != null) {
            predicate = predicate.copy(date = dateRange) as ReminderMarkerPredicate
        }
        // When forecasts are turned off for the user, the predicate is copied with enabled set to
        // false.
        if (!context.user.isForecastEnabled) {
            predicate = predicate.copy(enabled = false) as ReminderMarkerPredicate
        }
        // An empty state set or one that includes PLANNED is reduced to PLANNED alone; a set
        // without PLANNED, such as INSERTED only, is kept as it is.
        if (predicate.states.isEmpty() || MoneyOperation.State.PLANNED in predicate.states) {
            predicate = predicate.copy(states = listOf(MoneyOperation.State.PLANNED)) as ReminderMarkerPredicate
        }

        val accountFilter = buildAccountFilter(context, predicate) ?: return null

        return FetchRequest(
            ReminderMarker::class,
            mergeFilters(accountFilter, sortOrder),
            emptySet(),
            emptyList(),
            0,
            0,
        )
    }

    // MARK: - Account Filter

    fun buildAccountFilter(context: ManagedObjectContext, filter: OperationPredicate): Predicate? {
        val user = context.user
        // Loads every account, then sorts them into the user's own and other accounts by role.
        val accounts = context.fetch(FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0))
        // An account counts as the user's own when it has no role or its role is the user; any
        // other role makes it another's account.
        val ownAccounts = accounts.filter { it.role == null || it.role?.id == user.id }
        val otherAccounts = accounts.filter { it.role != null && it.role!!.id != user.id }
        val otherIds = otherAccounts.map { it.id }

        // With no own accounts the method returns null and every request that depends on it is
        // skipped.
        if (ownAccounts.isEmpty()) return null
        val ownIds = ownAccounts.map { it.id }
        // Only the first own account of type DEBT is handled as the debt account.
        val debtAccountId = ownAccounts.firstOrNull { it.type == Account.Type.DEBT }?.id
        val nonDebtOwnIds = ownIds.filter { it != debtAccountId }

        // A set, so identical predicates built by different branches are kept once before being
        // OR-ed.
        val predicates = HashSet<Predicate>()

        // With both legs given, each predicate keeps one leg limited to own non-debt accounts and
        // the other leg as the filter had it.
        if (filter.incomeAccountIds.isNotEmpty() && filter.outcomeAccountIds.isNotEmpty()) {
            // Restrict each leg separately to the user's own non-debt accounts
            predicates.add(filter.copy(incomeAccountIds = filter.incomeAccountIds intersect nonDebtOwnIds))
            predicates.add(filter.copy(outcomeAccountIds = filter.outcomeAccountIds intersect nonDebtOwnIds))
        } else if (filter.incomeAccountIds.isNotEmpty()) {
            // Income ids are split into own non-debt, the debt account and other users' accounts;
            // each non-empty group adds its own predicate.
            val nonDebtIncomeIds = (filter.incomeAccountIds intersect nonDebtOwnIds).toMutableSet()
            val debtIncomeIds = filter.incomeAccountIds.filter { it == debtAccountId }.toMutableSet()
            val incomeOthersIds = (filter.incomeAccountIds intersect otherIds).toMutableSet()
            if (nonDebtIncomeIds.isNotEmpty()) {
                predicates.add(filter.copy(incomeAccountIds = nonDebtIncomeIds))
            }
            // Debt and others' accounts are matched on the income leg only, with own non-debt ids
            // removed from the outcome leg.
            if (debtIncomeIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    incomeAccountIds = debtIncomeIds,
                    outcomeAccountIds = filter.outcomeAccountIds - nonDebtOwnIds,
                ))
            }
            if (incomeOthersIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    incomeAccountIds = incomeOthersIds,
                    outcomeAccountIds = filter.outcomeAccountIds - nonDebtOwnIds,
                ))
            }
        } else if (filter.outcomeAccountIds.isNotEmpty()) {
            // Mirrors the income-only branch with the legs swapped.
            val nonDebtOutcomeIds = (filter.outcomeAccountIds intersect nonDebtOwnIds).toMutableSet()
            val debtOutcomeIds = filter.outcomeAccountIds.filter { it == debtAccountId }.toMutableSet()
            val outcomeOthersIds = (filter.outcomeAccountIds intersect otherIds).toMutableSet()
            if (nonDebtOutcomeIds.isNotEmpty()) {
                predicates.add(filter.copy(outcomeAccountIds = nonDebtOutcomeIds))
            }
            if (debtOutcomeIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    outcomeAccountIds = debtOutcomeIds,
                    incomeAccountIds = filter.incomeAccountIds - nonDebtOwnIds,
                ))
            }
            if (outcomeOthersIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    outcomeAccountIds = outcomeOthersIds,
                    incomeAccountIds = filter.incomeAccountIds - nonDebtOwnIds,
                ))
            }
        } else {
            // With no account ids in the filter every own non-debt account is used; otherwise only
            // the filter's ids that are among them.
            val nonDebtIds = if (filter.accountIds.isEmpty()) {
                nonDebtOwnIds.toMutableSet()
            } else {
                (filter.accountIds intersect nonDebtOwnIds).toMutableSet()
            }
            // An empty account list takes in the debt account when one exists; otherwise only a
            // listed debt id is kept.
            val debtIds = if (filter.accountIds.isEmpty() && debtAccountId != null) {
                setOf(debtAccountId)
            } else {
                filter.accountIds.filter { it == debtAccountId }.toMutableSet()
            }
            val othersIds = if (filter.accountIds.isEmpty()) {
                otherIds.toMutableSet()
            } else {
                (filter.accountIds intersect otherIds).toMutableSet()
            }
            if (nonDebtIds.isNotEmpty()) {
                predicates.add(filter.copy(accountIds = nonDebtIds))
            }
            // The debt account adds two predicates, one for each leg. Example: own accounts A and
            // debt D with no ids in the filter give accountIds {A}, income {D} and outcome {D}.
            if (debtIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    incomeAccountIds = debtIds,
                    outcomeAccountIds = filter.outcomeAccountIds - nonDebtOwnIds,
                ))
                predicates.add(filter.copy(
                    incomeAccountIds = filter.incomeAccountIds - nonDebtOwnIds,
                    outcomeAccountIds = debtIds,
                ))
            }
            // Other users' accounts are matched per leg in the same way as the debt account.
            if (othersIds.isNotEmpty()) {
                predicates.add(filter.copy(
                    incomeAccountIds = othersIds,
                    outcomeAccountIds = filter.outcomeAccountIds - nonDebtOwnIds,
                ))
                predicates.add(filter.copy(
                    incomeAccountIds = filter.incomeAccountIds - nonDebtOwnIds,
                    outcomeAccountIds = othersIds,
                ))
            }
        }

        // Any row matching one of the branch predicates passes the filter.
        return CompoundPredicate(CompoundPredicate.Type.OR, predicates)
    }

    // MARK: - Helpers

    private fun updateBounds(
        transactions: List<TimelineTransaction>,
        minDate: PlatformDate? = null,
        maxDate: PlatformDate? = null,
    ) {
        // By date: a first page holds the newer half before the older one, so its ends are not the
        // list's first and last items.
        val minItem = transactions.minByOrNull { it.date }
        // Both bounds are taken from dates, not from list positions.
        val maxItem = transactions.maxByOrNull { it.date }
        // Explicit bounds win. Otherwise the bound comes from the list's newest or oldest item, and
        // only while more data remains in that direction.
        this.maxDate = maxDate ?: if (hasMoreTop) maxItem?.date else null
        this.minDate = minDate ?: if (hasMoreBottom) minItem?.date else null
    }

    // True when the filter selects exactly one account and has no other criteria
    private fun isSimpleFilter(filter: OperationPredicate): Boolean {
        // The three single-account conditions are joined with xor, and every other criterion must
        // be empty.
        return ((filter.accountIds.size == 1) xor
            (filter.outcomeAccountIds.size == 1 && filter.incomeAccountIds.isEmpty()) xor
            (filter.incomeAccountIds.size == 1 && filter.outcomeAccountIds.isEmpty())) &&
            filter.commentContains.isEmpty() &&
            filter.excludedTagIds.isEmpty() &&
            filter.tagIds.isEmpty() &&
            filter.excludedPayeeNames.isEmpty() &&
            filter.payeeNameFilters.isEmpty() &&
            filter.type == null &&
            filter.merchantIds.isEmpty()
    }

    private fun findAccount(context: ManagedObjectContext, filter: OperationPredicate?): Account? {
        if (filter == null || !isSimpleFilter(filter)) return null
        // isSimpleFilter makes at least one of these lists hold a single id, so the final first()
        // finds an element.
        val id = filter.accountIds.firstOrNull() ?: filter.outcomeAccountIds.firstOrNull() ?: filter.incomeAccountIds.first()
        val model = Model.fromClass(Account::class)
        // The predicate type follows the model that Model.fromClass returns for Account; a model
        // not listed throws UnsupportedOperationException.
        val p: Predicate = when (model) {
            Model.ACCOUNT -> AccountPredicate(listOf(id))
            Model.TRANSACTION -> TransactionPredicate(listOf(id))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(id))
            Model.COMPANY -> CommentPredicate(listOf(id))
            Model.INSTRUMENT -> NamePredicate(listOf(id))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(id))
            Model.MERCHANT -> MerchantPredicate(listOf(id))
            Model.NOTIFICATION -> NotificationPredicate(listOf(id))
            Model.TAG -> NamePredicate2(listOf(id))
            Model.CONNECTION -> ChangedStatePredicate(listOf(id))
            Model.USER -> ChangeTrackingFilter(listOf(id))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // Limit 1, since only the one account with that id is needed.
        val req = FetchRequest(Account::class, p, emptySet(), emptyList(), 1, 0)
        return context.fetch(req).firstOrNull() as Account?
    }

    private fun findAccountAmount(context: ManagedObjectContext, filter: OperationPredicate?): Amount<Instrument>? {
        if (filter == null || !isSimpleFilter(filter)) return null
        // No balance is returned when the filter ends before the loaded minDate, or before today
        // while no minDate is set.
        filter.date?.end?.let { end ->
            if (end < (minDate ?: today)) return null
        }
        val id = filter.accountIds.firstOrNull() ?: filter.outcomeAccountIds.firstOrNull() ?: filter.incomeAccountIds.first()
        val model = Model.fromClass(Account::class)
        val p: Predicate = when (model) {
            Model.ACCOUNT -> AccountPredicate(listOf(id))
            Model.TRANSACTION -> TransactionPredicate(listOf(id))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(id))
            Model.COMPANY -> CommentPredicate(listOf(id))
            Model.INSTRUMENT -> NamePredicate(listOf(id))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(id))
            Model.MERCHANT -> MerchantPredicate(listOf(id))
            Model.NOTIFICATION -> NotificationPredicate(listOf(id))
            Model.TAG -> NamePredicate2(listOf(id))
            Model.CONNECTION -> ChangedStatePredicate(listOf(id))
            Model.USER -> ChangeTrackingFilter(listOf(id))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        val req = FetchRequest(Account::class, p, emptySet(), emptyList(), 1, 0)
        val account = context.fetch(req).firstOrNull() as Account? ?: return null
        // A stored runningBalance wins over the account's balance, so an older page continues from
        // where the previous page stopped.
        return Amount(runningBalance ?: account.balance, account.instrument)
    }

    /**
     * Walks the list (sorted oldest first) from its newest item back, keeping a running balance.
     * Each item with a `localAmount` shows the current balance, and then that amount is
     * subtracted. Example: balance 100, newest item +30, the one before -20 give
     * shown balances 100 and 70, and `runningBalance` ends at 90. Items without a `localAmount`
     * are left as they are and do not change the balance.
     */
    private fun applyAmounts(transactions: MutableList<TimelineTransaction>, filter: OperationPredicate?) {
        var amount = findAccountAmount(context, filter) ?: return
        // Walks from the newest row back to the oldest, the order in which the balance is unwound.
        for (i in transactions.indices.reversed()) {
            val transaction = transactions[i]
            if (transaction.balanceChange != null) {
                // The row gets the balance from before its own change is taken off, with the
                // instrument converted by toData.
                transactions[i] = transaction.withAmount(Amount(amount.sum, amount.instrument.toData()))
                val localAmount = transaction.balanceChange ?: Decimal.ZERO
                amount = Amount(amount.sum - localAmount, amount.instrument)
                // Stored after each balanced row, so the next fetchMoreBottom starts from the last
                // value reached here.
                runningBalance = amount.sum
            }
        }
    }

    companion object
}
