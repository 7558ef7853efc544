package ru.dalretra.mobile.domain.interactor.prediction

import amount.Amount
import prediction.ClusterId
import prediction.OperationTag
import prediction.Payment
import prediction.PredictionList
import prediction.ScheduledOperation
import prediction.ScoredItem
import prediction.ScoredPayment
import range.DateRange
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.model.PredictionState
import ru.dalretra.mobile.domain.interactor.prediction.predictionmethods.PredictionMethod2
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay

/**
 * Predicts the operations of a coming period from the user's own past ones. The operations of the
 * last months on the balance accounts become payments grouped by category; each prediction method
 * in turn finds the regular ones among them and takes them out, and the planned reminder markers
 * of the period stand for the operations they plan. What no method explains is kept per category
 * as a variable sum.
 */
internal class PredictionBuilder private constructor(private val context: PredictionContext) {

    object Factory {
        fun create(context: PredictionContext): PredictionBuilder = PredictionBuilder(context)
    }

    companion object {
        /** Months of history the payments are taken from. */
        private const val HISTORY_MONTHS = 6

        val factory = Factory

        fun of(context: PredictionContext): PredictionBuilder = PredictionBuilder(context)
    }

    private lateinit var period: Period
    private var log: PredictionLog? = null
    private var methods: List<PredictionMethod2> = emptyList()
    private var withReminderMarkers = true
    private var withVariableSums = true
    private val tagClusters = LinkedHashMap<OperationTag, TagCluster>()
    private var paymentCount = 0
    private lateinit var schedule: OperationSchedule

    /** The operations predicted day by day over the period, planned reminder markers included. */
    val predictions: List<ScheduledOperation>
        get() = schedule.all

    /** Per category, the sum its irregular operations come to over a period of this length. */
    var predictedSums: Map<OperationTag, Double> = emptyMap()
        private set

    /** A period of interval days from startDate. */
    fun setPeriod(startDate: PlatformDate, interval: Int): PredictionBuilder = apply {
        period = Period(startDate.startOfDay(), interval)
    }

    fun setPeriod(period: MonthPeriod): PredictionBuilder = apply {
        this.period = period
    }

    fun setLog(log: PredictionLog): PredictionBuilder = apply {
        this.log = log
    }

    fun addReminderMarkers(add: Boolean): PredictionBuilder = apply {
        withReminderMarkers = add
    }

    /**
     * Reads the operations of the last months on the balance accounts and groups them by category,
     * each amount in the user's currency with its incomes and outcomes netted.
     */
    fun prepare(): PredictionBuilder = apply {
        val startDate = period.startDate
        val calculationContext = CalculationContext(context.balanceAccounts.toSet())
        val filter = TransactionFilter2(
            accountIds = context.balanceAccounts,
            date = DateRange(startDate.plusMonths(-HISTORY_MONTHS), startDate)
        )
        context.context.fetch(FetchRequest(Transaction::class, filter))
            .filter { it.state != MoneyOperation.State.DELETED }
            .sortedBy { it.date }
            .forEach { transaction ->
                val (income, outcome) = transaction.splitAmounts(context.settings, calculationContext)
                val amount = (income - outcome).toDouble()
                if (!amount.isSignificant()) return@forEach
                val tag = OperationTag.CategoryTag(transaction.tag?.firstOrNull(), context.settings)
                val account = if (amount > 0) transaction.incomeAccount else transaction.outcomeAccount
                val payment = Payment(
                    id = ClusterId(paymentCount++),
                    tag = tag,
                    amount = amount,
                    date = transaction.date.startOfDay(),
                    totals = transaction.payee?.let { mapOf(it to 1) },
                    details = mapOf(account.id to 1)
                )
                tagClusters.getOrPut(tag) { TagCluster(tag, log) }.addOperation(payment)
            }
        log?.log("Payments: $paymentCount in ${tagClusters.size} categories", PredictionLog.LogType.CONSOLE)
    }

    fun setMethods(vararg methods: PredictionMethod2): PredictionBuilder = apply {
        this.methods = methods.toList()
        methods.forEach { it.log = log }
    }

    /**
     * Runs every method over every category in the given order; a prediction that a planned
     * reminder marker already covers is not added twice.
     */
    fun evaluate(): PredictionBuilder = apply {
        schedule = OperationSchedule(period.startDate, period.lengthInDays)
        if (withReminderMarkers) {
            val markers = fetchReminderMarkers()
            schedule.addMarkers(markers)
            markers.forEach { schedule.add2(it) }
        }
        tagClusters.values.forEach { tagCluster ->
            methods.forEach { method ->
                schedule.update(tagCluster.tag, method.predict(period, tagCluster))
            }
        }
        schedule.log(log)
    }

    fun predictWithMethods(vararg methods: PredictionMethod2): PredictionBuilder =
        prepare().setMethods(*methods).evaluate()

    fun predictVariableSums(predict: Boolean): PredictionBuilder = apply {
        withVariableSums = predict
        predictedSums = if (predict) variableSums() else emptyMap()
    }

    /**
     * Free money is the balance plus everything predicted over the period, less the limit the
     * user keeps aside.
     */
    fun build(balance: Decimal, limit: Decimal): PredictionList {
        predictedSums = if (withVariableSums) variableSums() else emptyMap()
        val instrument = context.settings
        val operations = schedule.all
        val income = operations.filter { it.amount > 0 }.sumOf { it.amount } +
            predictedSums.values.filter { it > 0 }.sum()
        val outcome = operations.filter { it.amount < 0 }.sumOf { it.amount } +
            predictedSums.values.filter { it < 0 }.sum()
        val predictedIncome = income.toDecimal()
        val predictedOutcome = outcome.toDecimal()
        val freeMoney = balance + predictedIncome + predictedOutcome - limit
        val items = operations.groupBy { it.tag }.map { (tag, tagOperations) ->
            ScoredItem(
                tag.title,
                Amount(tagOperations.sumOf { it.amount }.toDecimal(), instrument),
                tagOperations.size,
                tagOperations.flatMap { it.labels?.keys ?: emptySet() }.distinct()
            )
        }.sortedWith(ReverseValueComparator())
        val variablePredictions = predictedSums.filterValues { it.isSignificant() }
            .map { (tag, sum) -> ScoredPayment(tag.title, Amount(sum.toDecimal(), instrument)) }
            .sortedWith(ValueComparator())
        val state = when {
            paymentCount == 0 && operations.isEmpty() -> PredictionState.NO_DATA
            operations.isEmpty() && variablePredictions.isEmpty() -> PredictionState.NO_PREDICTION
            else -> PredictionState.PREDICTED
        }
        return PredictionList(
            period.startDate,
            period.shift(1).startDate,
            Amount(freeMoney, instrument),
            Amount(balance, instrument),
            Amount(predictedOutcome, instrument),
            items,
            state,
            variablePredictions,
            Amount(limit, instrument),
            Amount(predictedIncome, instrument)
        )
    }

    /** The mean a category's remaining payments come to per period of this length. */
    private fun variableSums(): Map<OperationTag, Double> =
        tagClusters.values.mapNotNull { tagCluster ->
            tagCluster.createPeriodCluster(period).firstOrNull()?.let { tagCluster.tag to it.sum }
        }.toMap()

    private fun fetchReminderMarkers(): List<ScheduledOperation> {
        val calculationContext = CalculationContext(context.balanceAccounts.toSet())
        val filter = TransactionPredicate2(
            accountIds = context.balanceAccounts,
            date = DateRange(period.startDate, period.shift(1).startDate),
            states = listOf(MoneyOperation.State.PLANNED)
        )
        return context.context.fetch(FetchRequest(ReminderMarker::class, filter)).mapNotNull { marker ->
            val (income, outcome) = marker.splitAmounts(context.settings, calculationContext)
            val amount = (income - outcome).toDouble()
            if (!amount.isSignificant()) return@mapNotNull null
            ScheduledOperation(
                amount = amount,
                date = marker.date.startOfDay(),
                tag = OperationTag.CategoryTag(marker.tag?.firstOrNull(), context.settings),
                labels = marker.payee?.let { mapOf(it to 1) }
            )
        }
    }
}
