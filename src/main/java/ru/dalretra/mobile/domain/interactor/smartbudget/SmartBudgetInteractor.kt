/*
 * Builds the smart budget screen model from a SmartBudgetService held in an isolate-state async
 * handler, with every read of the service done on the background coroutine context. getBudget
 * reads totals, the forecast and the budget rows in one access block, sorts the regular outcome
 * rows and adds predicted rows unless recommendations were hidden for the current month period.
 * Timeline events dispose and rebuild the service, then either push a new budget to output or set
 * updatePending for getState to deliver later. getState sets listening and reset clears it;
 * refresh writes the timestamp that isHiddenInPeriod reads.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import amount.Amount
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegates.DelegateFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.platform.createAsyncHandler as isolateStateAsyncHandler
import ru.dalretra.mobile.platform.toTimestamp
import app.budget.Instrument2.Data as Currency2
import prediction.OperationTag
import prediction.ScheduledOperation
import ru.dalretra.mobile.domain.interactor.plan.summary.summaryValue
import ru.dalretra.mobile.domain.interactor.prediction.PredictionBuilder
import ru.dalretra.mobile.domain.interactor.prediction.PredictionContext
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthDayTotals
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthDays
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionByMonthlyPayments
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetItem
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal

/**
 * Registers itself on the event bus as soon as it is constructed, so dispose must be called to
 * unregister it and to release the service handler.
 */
class SmartBudgetInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    private val preferences: Preferences
) : SmartBudgetInteractor2, EventListener {

    /**
     * Receives budget updates from onEvent and getState; when it is null, the safe call skips its
     * argument, so no budget is fetched at all.
     */
    var output: SmartBudgetListener? by DelegateFactory.create()

    /**
     * Declared var because onEvent swaps in a new handler after each relevant change; that code
     * repeats this construction, so the two must be kept in step.
     */
    private var budgetService = isolateStateAsyncHandler(
        state = IsolateState {
            SmartBudgetService(
                context = ManagedObjectContext(
                    repository
                ),
                reportPreferences = reportPreferences
            )
        }
    )

    init {
        // Events can arrive right after construction; until getState is called, listening is
        // false, so they only set updatePending.
        eventBus.register(this)
    }

    /**
     * All values are read inside one access call, so they come from the same service instance even
     * if onEvent replaces the handler meanwhile; plannedOutcomes is always empty.
     */
    override suspend fun getBudget(): SmartBudgetVO = budgetService.use { isolateState ->
        withContext(backgroundContext) {
            isolateState.access { service ->
                val currency = service.context.user.currency.data
                val expenseRows = service.budgetedOutcomeRows
                val totalSpend = service.outcomeTotal
                val incomeRemainder = service.buildAvailableMoney()
                val budgetRemainder = service.remainingBudget
                // The three forecast values go, in this order, to dailyExpense, todayAvailable and
                // accumulated in the result below.
                val (totalAvailable, reservedMoney, allocatedMoney) = service.calculateForecast()
                val shouldHideRecommendation = isHiddenInPeriod(
                    preferences,
                    reportPreferences,
                    service.period
                )
                val predictedOutcome = if (shouldHideRecommendation) {
                    emptyList()
                } else {
                    // Only rows with a nonzero delta become type-and-id keys, and
                    // buildPredictedRows drops any prediction whose categoryKey matches one of
                    // them.
                    buildPredictedRows(
                        context = service.context,
                        period = service.period,
                        startDate = service.now,
                        instrument = currency,
                        plannedCategoryKeys = expenseRows
                            .filter { it.delta.isNotZero() }
                            .map {
                                val category = buildCategoryForRow(it.id, service)
                                category.type to category.id
                            }
                            .toSet()
                    )
                }
                // Each row's category is resolved again here, so a row of an unsupported type
                // throws and getBudget fails as a whole.
                val sortedExpenses = mapRegularOutcomes(
                    expenseRows, currency = currency,
                    budgetService = service
                )
                SmartBudgetVO(
                    period = service.period,
                    nextPeriodStart = service.period.shift(1).startDate,
                    totalExpenses = Amount(totalSpend, currency),
                    freeMoney = Amount(budgetRemainder, currency),
                    dailyExpense = Amount(totalAvailable, currency),
                    todayAvailable = Amount(reservedMoney, currency),
                    accumulated = Amount(allocatedMoney, currency),
                    available = incomeRemainder,
                    plannedOutcomes = emptyList(),
                    regularOutcomes = sortedExpenses,
                    predictedTransactions = predictedOutcome,
                    calculationMethod = reportPreferences.freeMoneyCalculationMethod,
                    periodType = reportPreferences.smartBudgetCurrentPeriod,
                    totalFree = Amount(service.remainingBudgetNextMonth, currency)
                )
            }
        }
    }

    override fun setPeriod(period: SmartBudgetPeriod) {
        // Only saves the preference; no new budget is fetched or pushed from here.
        reportPreferences.saveReportPreferences(smartBudgetCurrentPeriod = period)
    }

    override suspend fun updateBalanceMode(mode: SmartBudgetBalanceMode) {
        reportPreferences.saveReportPreferences(budgetExceptionPolicy = mode)
        // Only BALANCE triggers a budget limit recalculation; any other mode is just saved.
        if (mode == SmartBudgetBalanceMode.BALANCE) {
            budgetService.use { isolateState ->
                withContext(backgroundContext) {
                    isolateState.access { service ->
                        service.recalculateBudgetLimit()
                    }
                }
            }
        }
    }

    override fun refresh() {
        // Does not reload anything; it stores the current time so isHiddenInPeriod hides the
        // predictions for the month period that contains it.
        preferences[hideTimestampKey] = (
            PlatformDate()
        ).toTimestamp()
        preferences.apply()
    }

    override fun dispose() {
        // Unregistering first stops onEvent from building a new service after this one is
        // disposed.
        eventBus.unregister(this)
        budgetService.dispose()
    }

    /**
     * Set by getState and cleared by reset; while it is false, events only mark an update as
     * pending.
     */
    private var listening = false
    /**
     * Set when an event arrives while nobody listens; getState consumes it and fetches the budget
     * once.
     */
    private var updatePending = false

    /**
     * Marks the caller as listening and delivers at most one owed update, however many events came
     * in meanwhile.
     */
    override suspend fun getState() {
        listening = true
        if (updatePending) {
            updatePending = false
            output?.onBudgetChanged(getBudget())
        }
    }

    /**
     * Drops any pending update, so after reset only events that come after the next getState are
     * delivered.
     */
    override fun reset() {
        updatePending = false
        listening = false
    }

    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ChangeSet, is DateChange, is AccountChangedEvent -> {
                // Replace the service so the next fetch works on fresh data
                val job = budgetService.dispose()
                // Waits for the old handler's disposal job to finish before the new handler is
                // created.
                job.join()
                budgetService = isolateStateAsyncHandler(
                    state = IsolateState {
                        SmartBudgetService(
                            context = ManagedObjectContext(repository),
                            reportPreferences = reportPreferences
                        )
                    }
                )

                // While nobody is listening, only note that an update is owed.
                // getState delivers it later, and several events in a row collapse
                // into one fetch.
                if (!listening) {
                    // The service was already rebuilt above, so the fetch that getState does later
                    // reads fresh data.
                    updatePending = true
                    return
                }
                output?.onBudgetChanged(getBudget())
            }
            else -> return
        }
    }
}

/**
 * The value stored under this key is a timestamp in seconds, which isHiddenInPeriod multiplies by
 * 1000.
 */
private val hideTimestampKey = "SMART_BUDGET_RECOMMENDATIONS_HIDE_TIMESTAMP"

/**
 * Takes the first payment whose meta is not empty and returns its first entry as key and
 * stringified value; buildPredictedRows uses them as income and outcome account ids.
 */
private fun findFirstPaymentPair(payments: List<ScheduledOperation>): Pair<String, String>? = 
    payments.firstOrNull { !it.meta.isNullOrEmpty() }
        ?.meta
        ?.entries
        ?.firstOrNull()?.let { it.key to it.value.toString() }

/**
 * Gives this order: the first reserved id, then tags, then the second reserved id, then accounts,
 * then payees.
 */
private fun categoryPriority(row: SmartBudgetVO.BudgetedRow): Int {
    // Rows with the two reserved ids go before or between the regular category types
    return when (row.category.id) {
        "00000000-0000-0000-0000-000000000000" -> 0
        "00000000-0000-0000-0000-000000000001" -> 2
        else -> when (row.category.type) {
            CategoryDO.Type.TAG -> 1
            CategoryDO.Type.ACCOUNT -> 3
            CategoryDO.Type.PAYEE -> 4
        }
    }
}

/**
 * Adds up the counts for each key over all payments, then returns the top key only if integer
 * division of its total by the runner-up's is above 2. Example: 5 and 2 give 2, so the result is
 * null; 7 and 2 give 3, so the top key is returned. A single key, or a runner-up of 0, returns the
 * top key; an empty input returns null.
 */
private fun <K> findDominantKey(
    payments: List<ScheduledOperation>,
    extractor: (ScheduledOperation) -> Map<K, Int>?
): K? {
    val totalMap = HashMap<K, Int>()
    payments.forEach { payment ->
        extractor(payment)?.forEach { (key, count) ->
            totalMap[key] = (totalMap[key] ?: 0) + count
        }
    }
    val entries = totalMap.entries.sortedByDescending { it.value }
    // No dominant key unless the top one occurs more than twice as often as the runner-up
    if (entries.size > 1 && entries[1].value > 0 && entries[0].value / entries[1].value <= 2) {
        return null
    }
    return entries.firstOrNull()?.key
}

/**
 * Turns each budget item into a row in the given currency and orders the rows by priority first,
 * then by category hierarchy.
 */
internal fun mapRegularOutcomes(
    budgetedOutcomes: List<SmartBudgetItem>,
    currency: Currency2,
    budgetService: SmartBudgetService
): List<SmartBudgetVO.BudgetedRow> {
    val rows = budgetedOutcomes.map { item ->
        SmartBudgetVO.BudgetedRow(
            budgetId = item.id,
            category = buildCategoryForRow(item.id, budgetService),
            budget = Amount(item.budget, currency),
            fact = Amount(item.fact, currency),
            residue = Amount(summaryValue(item.residue), currency),
            planned = Amount(item.planned, currency),
            processed = Amount(item.processed, currency),
            deltaResidue = Amount(summaryValue(item.deltaResidue), currency),
            plannedCount = item.plannedCount,
            childrenResidue = Amount(summaryValue(item.childrenResidue), currency)
        )
    }

    // If several rows share a category id, only the first of them is used for parent lookups.
    val rowsById = rows.groupBy { it.category.id }.mapValues { it.value.first() }

    val budgetedRowComparator: Comparator<SmartBudgetVO.BudgetedRow> = Comparator { o1, o2 ->
        val hierarchyComparison = categoryPriority(o1) - categoryPriority(o2)
        if (hierarchyComparison != 0) {
            return@Comparator hierarchyComparison
        }
        // A child sorts directly after its own parent when the two are compared.
        val parentComparison = when {
            o1.category.parentId == o2.category.id -> 1
            o2.category.parentId == o1.category.id -> -1
            else -> 0
        }
        if (parentComparison != 0) {
            return@Comparator parentComparison
        }
        // A row with no parent among the rows is its own group, so children sort next to their
        // parent: by group title, then group id, then their own title.
        val o1Parent = rowsById[o1.category.parentId] ?: o1
        val o2Parent = rowsById[o2.category.parentId] ?: o2
        // A null title counts as an empty string, so untitled groups sort first.
        val groupNameComparison = (o1Parent.category.title ?: "").compareTo(o2Parent.category.title ?: "")
        if (groupNameComparison != 0) {
            return@Comparator groupNameComparison
        }
        val groupIdComparison = o1Parent.category.id.compareTo(o2Parent.category.id)
        if (groupIdComparison != 0) {
            return@Comparator groupIdComparison
        }
        (o1.category.title ?: "").compareTo(o2.category.title ?: "")
    }
    return rows.sortedWith(budgetedRowComparator)
}

private fun payeeForPayments(payments: List<ScheduledOperation>) : TransactionPayee? {
    // Label keys that give the same NormalizedTitle are merged and their counts summed before the
    // dominant one is chosen; with no dominant title there is no payee.
    return findDominantKey(payments) { payment ->
        payment.labels?.entries
            ?.groupBy { NormalizedTitle(it.key) }
            ?.mapValues { (_, entries) -> entries.sumOf { (it.value as Number).toInt() } }
    }?.title?.let { TransactionPayee(null, it) }
}

private fun buildPredictedRows(
    context: ManagedObjectContext,
    period: MonthPeriod,
    startDate: PlatformDate,
    instrument: Currency2,
    plannedCategoryKeys: Set<Pair<CategoryDO.Type, String?>>
): List<SmartBudgetVO.PredictedRow> {
    // Predicts over the given month period with three methods, adds reminder markers and also
    // computes variable sums.
    val predictionBuilder = PredictionBuilder.factory.create(
        PredictionContext(context)
    )
        .setPeriod(period)
        .addReminderMarkers(true)
        .predictWithMethods(
            PredictionByMonthDays(1),
            PredictionByMonthDayTotals(),
            PredictionByMonthlyPayments()
        )
        .predictVariableSums(true)

    val predictedItems =
        predictionBuilder.predictions.filter {
            // Keeps only predictions that have a note, fall on or after startDate and are not in a
            // planned category; sorting before grouping makes the first item of each note its
            // earliest one.
            it.note != null && DateUtils2.compare(it.date, startDate) >= 0 &&
                    it.tag.categoryKey() !in plannedCategoryKeys
        }
            .sortedBy { it.date }
            .groupBy { it.note }

    // One row per note, built from its earliest prediction; the repetition period is set only when
    // count is present.
    val predictedRows = predictedItems.map { (_, payments) ->
        val first = payments.first()
        val paymentPair = findFirstPaymentPair(payments)
        SmartBudgetVO.PredictedRow(
            category = first.tag.toCategory(),
            amount = Amount(Decimal(first.amount), first.tag.getInstrument().toData()),
            payee = payeeForPayments(payments),
            date = first.date,
            repetitionPeriod = first.count?.let { Period(first.date, it) },
            incomeAccountId = paymentPair?.first,
            outcomeAccountId = paymentPair?.second
        )
    }

    // Sums in planned categories are dropped and the rest are merged by categoryKey, then negated.
    // Example: sums of 120 and 30 for one category give an amount of -150.
    val predictedSums = predictionBuilder.predictedSums
        .filterKeys { it.categoryKey() !in plannedCategoryKeys }
        .entries
        .groupBy(
            keySelector = { it.key.categoryKey() },
            valueTransform = { it }
        )
        .map { (_, entries) ->
            val first = entries.first().key
            SmartBudgetVO.PredictedRow(
                category = first.toCategory(),
                amount = Amount(Decimal(-entries.sumOf { it.value }), first.getInstrument().toData()),
                payee = null,
                date = null,
                repetitionPeriod = null,
                incomeAccountId = null,
                outcomeAccountId = null
            )
        }

    // Rows for dated predictions come before the summed rows.
    return predictedRows + predictedSums
}

private fun isHiddenInPeriod(
    preferences: Preferences,
    reportPreferences: ReportPreferences,
    period: MonthPeriod
): Boolean {
    // A missing timestamp, or a date that cannot be built from it, means nothing is hidden.
    val timestamp = preferences.get(hideTimestampKey) as Long? ?: return false
    val hideDate = DateFactory.fromMillis(timestamp * 1000) ?: return false
    // The hide date's period is built with the current monthStartDay, so changing that setting can
    // change the result.
    return MonthPeriod(hideDate, reportPreferences.monthStartDay) == period
}

private fun OperationTag.toCategory(): CategoryDO = when (this) {
    is OperationTag.CategoryTag -> CategoryDO.fromTag(transaction)
    is OperationTag.AccountTag -> CategoryDO.fromAccount(account)
    is OperationTag.MerchantTag -> CategoryDO(CategoryDO.Type.PAYEE, title!!, merchant)
}

/**
 * A Tag row's category comes from the service's tag map; a payee transfer gets an id made of the
 * payee title, a space and the instrument id, so each payee and instrument pair is distinct; any
 * other row type throws.
 */
private fun buildCategoryForRow(id: BudgetRow.RowId, budgetService: SmartBudgetService): CategoryDO {
    return when (val budgetRowType = id.type) {
        is BudgetRow.Type.Tag -> {
            CategoryDO.fromTag(budgetRowType.tagId?.let { budgetService.tags[it] })
        }
        is BudgetRow.Type.Transfer -> {
            val accountIdTransfer = budgetRowType.accountId
            when (accountIdTransfer) {
                is AccountId.IdAccountId -> {
                    val account = budgetService.accounts[accountIdTransfer.id]
                    CategoryDO.fromAccount(account)
                }
                is AccountId.PayeeId -> {
                    CategoryDO(
                        type = CategoryDO.Type.PAYEE,
                        id = accountIdTransfer.payee.title + " " + accountIdTransfer.instrumentId,
                        title = accountIdTransfer.payee.title
                    )
                }
                else -> {
                    // Any other account id type gives a category built from a null account.
                    CategoryDO.fromAccount(null)
                }
            }
        }
        else -> {
            throw IllegalArgumentException("could not create CategoryDO from BudgetRow.Id $id")
        }
    }
}

/**
 * Produces the same type-and-id pairs that getBudget builds from the budget rows, so the two sides
 * can be matched against each other.
 */
private fun OperationTag.categoryKey(): Pair<CategoryDO.Type, String?> = when (this) {
    is OperationTag.CategoryTag -> CategoryDO.Type.TAG to transaction?.id
    is OperationTag.AccountTag -> CategoryDO.Type.ACCOUNT to account.id
    is OperationTag.MerchantTag -> CategoryDO.Type.PAYEE to title
}
