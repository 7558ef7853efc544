/*
 * Shows a spending-limit widget inside a card. It loads the limit settings and the matching
 * transactions off the main thread, works out how much is left for the period and for today, and
 * binds the formatted result to the inflated views. reload builds an RxJava Single that loads the
 * settings, then loads transactions for those settings, then runs three mappers in order.
 * OutcomeCalculator sums outcome into buckets, CalculatedDataMapper reduces the buckets to period
 * and daily figures, and ViewObjectMapper formats strings and picks a state and a message.
 * fillViews binds the result on the main thread; an error instead swaps the content for the excess
 * message view. The companion object holds the period date arithmetic and a reader that builds a
 * Transaction from a cursor row.
 */
package ru.dalretra.android.holders

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.fragments.EditSumForPeriodChallengeFragment as PredictionFragment
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.DateObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.tableobjects.User
import ru.dalretra.android.widget.TextView
import app.viewholder.BaseViewHolder

/**
 * containerId must name a ViewGroup inside parentCard; the widget layout is inflated into it.
 * Apart from the view references below, the holder keeps no state between reloads.
 */
class ChallengeViewHolder(
    parentCard: ViewGroup,
    containerId: Int
) : BaseViewHolder(parentCard) {

    private val titleLabel: TextView
    private val availableLabel: TextView
    private val restMoneyTitleLabel: TextView
    private val freeMoneyLabel: TextView
    private val freeMoneyTitleLabel: TextView
    /**
     * excessMessage and container are shown one at a time. showExcessMessage shows the message and
     * hides the container, and fillViews does the reverse.
     */
    private val excessMessage: View
    private val container: View
    /**
     * fillViews hides infoLabel and plannedLabel whenever the matching ViewObject text is null.
     */
    private val infoLabel: TextView
    private val plannedLabel: TextView

    init {
        // The cast throws if containerId does not resolve to a ViewGroup inside parentCard.
        val shadowContainer = parentCard.findViewById<View>(containerId) as ViewGroup
        // The layout is added before any of the lookups below, because every id they search for
        // comes from this inflated layout.
        shadowContainer.addView(ZenUtils.inflateView(R.layout.widget_notification_challenge, shadowContainer))
        titleLabel = itemView.findViewById<View>(R.id.title_label) as TextView
        availableLabel = itemView.findViewById<View>(R.id.available_label) as TextView
        restMoneyTitleLabel = itemView.findViewById<View>(R.id.rest_money_title_label) as TextView
        freeMoneyLabel = itemView.findViewById<View>(R.id.free_money_label) as TextView
        freeMoneyTitleLabel = itemView.findViewById<View>(R.id.free_money_title_label) as TextView
        excessMessage = itemView.findViewById(R.id.excess_message)
        container = itemView.findViewById(R.id.container)
        infoLabel = itemView.findViewById<View>(R.id.info_label) as TextView
        plannedLabel = itemView.findViewById<View>(R.id.planned_label) as TextView
        itemView.findViewById<View>(R.id.widget_settings).setOnClickListener(OpenSumWidgetSettingsListener)
        excessMessage.setOnClickListener(OpenWidgetSettingsListener)
    }

    /**
     * Only the container is hidden; the labels keep whatever text the last fillViews gave them.
     */
    internal fun showExcessMessage() {
        excessMessage.visibility = View.VISIBLE
        container.visibility = View.GONE
    }

    /**
     * The database handle is obtained on the calling thread. Loading and all mapping run on the io
     * scheduler, and only the result handling comes back to the main thread.
     */
    fun reload() {
        val db = DatabaseManager.getDatabase()
        loadViewObject(db)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ViewObject> { viewObject ->
                if (viewObject != null) {
                    fillViews(viewObject)
                } else {
                    showExcessMessage()
                }
            }, Consumer<Throwable> { throwable ->
                if (throwable !is InvalidSettingsException && throwable !is EmptySettingsException) {
                    DalreTra.reportError(Exception(throwable))
                }
                showExcessMessage()
            })
    }

    internal fun fillViews(viewObject: ViewObject) {
        excessMessage.visibility = View.GONE
        container.visibility = View.VISIBLE
        freeMoneyLabel.setText(viewObject.restToday)
        availableLabel.setText(viewObject.rest)
        restMoneyTitleLabel.setText(
            ZenUtils.formatString(
                R.string.prediction_widget_available_money_label,
                *arrayOf<Any?>(viewObject.toDateShort)
            )
        )
        // OVERRUN_TODAY and OVERRUN_TODAY_REST are exactly the states in which restToday is zero
        // or below, so in those states this label switches to the no-money text.
        freeMoneyTitleLabel.setText(
            ZenUtils.getString(
                if (viewObject.state == State.OVERRUN_TODAY || viewObject.state == State.OVERRUN_TODAY_REST)
                    R.string.prediction_widget_today_no_money
                else
                    R.string.prediction_widget_today_available
            )
        )
        infoLabel.setText(viewObject.infoText)
        // The text is set even when planned is null; the visibility rule further down hides the
        // label in that case.
        plannedLabel.setText(
            ZenUtils.formatString(
                R.string.prediction_widget_info_planned,
                *arrayOf<Any?>(viewObject.planned)
            )
        )
        infoLabel.visibility = if (viewObject.infoText == null) View.GONE else View.VISIBLE
        plannedLabel.visibility = if (viewObject.planned == null) View.GONE else View.VISIBLE
        // daysCount counts the days left from the current day through toDate, inclusive. For
        // example it is 20 when today is the 11th and the period ends on the 30th.
        titleLabel.text = itemView.context.getString(
            R.string.prediction_widget_title,
            viewObject.daysCount.toString() + " " + ZenUtils.getQuantityString(R.plurals.plural_days, viewObject.daysCount),
            viewObject.title
        )
    }

    /**
     * currentDate is taken when the chain is built, not when it runs. The same Date then flows
     * through every stage, so all day comparisons use one instant. OutcomeCalculator gets a null
     * filter, so getAmounts receives null, while FetchedData.filter is only copied along into
     * OutcomeData.
     */
    private fun loadViewObject(db: SQLiteDatabase): Single<ViewObject> {
        val currentDate = Date()
        return fetchSettings(db)
            .flatMap(Function<PredictionFragment.Settings, Single<FetchedData>> { settings ->
                fetchData(
                    settings,
                    db,
                    currentDate
                )
            })
            .map(OutcomeCalculator(null))
            .map(CalculatedDataMapper())
            .map(ViewObjectMapper())
    }

    private fun fetchSettings(database: SQLiteDatabase): Single<PredictionFragment.Settings> {
        return Single.create<PredictionFragment.Settings>(LoadSettingsOnSubscribe(database))
    }

    internal fun fetchData(
        settings: PredictionFragment.Settings,
        database: SQLiteDatabase,
        date: Date
    ): Single<FetchedData> {
        // Creating the Single does no work; the loader runs only when subscribe reaches it, on the
        // io scheduler chosen in reload.
        return Single.create<FetchedData>(LoadTransactionsOnSubscribe(settings, date, database))
    }

    /**
     * Both extend Throwable directly. reload recognises them by type and does not report them.
     */
    internal class InvalidSettingsException : Throwable()
    internal class EmptySettingsException : Throwable()

    /**
     * calculateState selects the value from two tests. The _REST variants mean the clamped balance
     * is below rest, and the OVERRUN_TODAY variants mean restToday is zero or negative.
     */
    internal enum class State {
        NORMAL,
        OVERRUN_REST,
        OVERRUN_TODAY,
        OVERRUN_TODAY_REST
    }

    /**
     * OutcomeCalculator looks up transactionsByMarker by transaction id to find the entry paired
     * with a processed transaction.
     */
    internal data class FetchedData(
        var filter: TransactionFilter? = null,
        var transactionsByMarker: MutableMap<String, Transaction> = HashMap(),
        val transactions: MutableList<Transaction>,
        val settings: PredictionFragment.Settings,
        val date: Date
    )

    /**
     * The figures come in four groups: plain outcome, planned outcome, and processed outcome split
     * into past, today and future. Each group has a counterpart that counts only transactions that
     * are not required. CalculatedDataMapper chooses one set or the other from flexibleOnly.
     */
    internal data class OutcomeData(
        var outcome: BigDecimal = BigDecimal.ZERO,
        var outcomeDay: BigDecimal = BigDecimal.ZERO,
        var outcomePlanned: BigDecimal = BigDecimal.ZERO,
        var outcomeDayPlanned: BigDecimal = BigDecimal.ZERO,
        var processed: BigDecimal = BigDecimal.ZERO,
        var processedFuture: BigDecimal = BigDecimal.ZERO,
        var processedDay: BigDecimal = BigDecimal.ZERO,
        var processedUnrequired: BigDecimal = BigDecimal.ZERO,
        var processedUnrequiredFuture: BigDecimal = BigDecimal.ZERO,
        var processedUnrequiredDay: BigDecimal = BigDecimal.ZERO,
        var outcomeUnrequired: BigDecimal = BigDecimal.ZERO,
        var outcomeUnrequiredDay: BigDecimal = BigDecimal.ZERO,
        var outcomeUnrequiredPlanned: BigDecimal = BigDecimal.ZERO,
        var outcomeUnrequiredDayPlanned: BigDecimal = BigDecimal.ZERO,
        val settings: PredictionFragment.Settings,
        val date: Date,
        val filter: TransactionFilter?
    )

    internal data class CalculatedData(
        val sum: BigDecimal,
        val rest: BigDecimal,
        val restToday: BigDecimal,
        val planned: BigDecimal,
        val outcome: BigDecimal,
        private val fromDate: Date,
        val toDate: Date,
        val date: Date
    )

    /**
     * planned and infoText are mutable because ViewObjectMapper sets them after construction, once
     * it has chosen the info message.
     */
    internal data class ViewObject(
        val rest: String,
        val restToday: String,
        private val balance: String,
        var planned: String? = null,
        val daysCount: Int = 0,
        private val toDate: String,
        val toDateShort: String,
        val state: State,
        val title: String,
        var infoText: String? = null
    )

    internal class OutcomeCalculator(
        private val filter: TransactionFilter?
    ) : Function<FetchedData, OutcomeData> {

        // Each transaction is counted into at most one of the outcome, planned and processed
        // branches by its state. Inside that branch it is counted again into the day or future
        // buckets when its day calls for it.
        override fun apply(fd: FetchedData): OutcomeData {
            val transactions = fd.transactions
            val outcomeData = OutcomeData(settings = fd.settings, date = fd.date, filter = fd.filter)
            // A missing cached user throws here, and reload's error consumer reports it.
            val currency = SessionCache.getUser()!!.getInstrument()
            for (transaction in transactions) {
                val amounts = arrayOfNulls<BigDecimal>(2)
                // getAmounts fills a two-slot array. Only slot 1 is read, and a transaction whose
                // slot 1 stays null adds nothing.
                transaction.getAmounts(currency.lid, filter, amounts)
                val outcome = amounts[1] ?: continue
                val isRequired = transaction.isRequired()
                // Going by the direction comment in getStartDate, a negative diff puts the
                // transaction's day before the current day, and zero puts it on the same day.
                val diff: Int = ZenDate.compareDays(transaction.date, fd.date)
                if ("planned" == transaction.getState()) {
                    // A planned transaction on an earlier day is added only to the overall
                    // processed total, with no unrequired counterpart.
                    if (diff < 0) {
                        outcomeData.processed = outcomeData.processed.add(outcome)
                    } else {
                        outcomeData.outcomePlanned = outcomeData.outcomePlanned.add(outcome)
                        if (!isRequired) {
                            outcomeData.outcomeUnrequiredPlanned =
                                    outcomeData.outcomeUnrequiredPlanned.add(outcome)
                        }
                        if (diff == 0) {
                            outcomeData.outcomeDayPlanned =
                                    outcomeData.outcomeDayPlanned.add(outcome)
                            if (!isRequired) {
                                outcomeData.outcomeUnrequiredDayPlanned =
                                        outcomeData.outcomeUnrequiredDayPlanned.add(outcome)
                            }
                        }
                    }
                } else if ("processed" == transaction.getState()) {
                    // A processed transaction with no entry under its id is skipped entirely. The
                    // entry's date is checked below alongside the transaction's own date.
                    val processed: DateObject? = fd.transactionsByMarker[transaction.id]
                    if (processed == null) {
                        continue
                    }
                    // The transaction counts as future when either its own day or its paired
                    // entry's day is after the current day. Only otherwise is it split into today
                    // or earlier.
                    if (diff > 0 || ZenDate.compareDays(processed.date, fd.date) > 0) {
                        outcomeData.processedFuture = outcomeData.processedFuture.add(outcome)
                        if (!isRequired) {
                            outcomeData.processedUnrequiredFuture =
                                    outcomeData.processedUnrequiredFuture.add(outcome)
                        }
                    } else if (diff == 0) {
                        outcomeData.processedDay = outcomeData.processedDay.add(outcome)
                        if (!isRequired) {
                            outcomeData.processedUnrequiredDay =
                                    outcomeData.processedUnrequiredDay.add(outcome)
                        }
                    } else {
                        outcomeData.processed = outcomeData.processed.add(outcome)
                        if (!isRequired) {
                            outcomeData.processedUnrequired =
                                    outcomeData.processedUnrequired.add(outcome)
                        }
                    }
                } else {
                    // Transactions in any other state, a null state included, are added to outcome
                    // whatever their day. Those falling on the current day are also added to
                    // outcomeDay.
                    outcomeData.outcome = outcomeData.outcome.add(outcome)
                    if (!isRequired) {
                        outcomeData.outcomeUnrequired =
                                outcomeData.outcomeUnrequired.add(outcome)
                    }
                    if (diff == 0) {
                        outcomeData.outcomeDay = outcomeData.outcomeDay.add(outcome)
                        if (!isRequired) {
                            outcomeData.outcomeUnrequiredDay =
                                    outcomeData.outcomeUnrequiredDay.add(outcome)
                        }
                    }
                }
            }
            return outcomeData
        }
    }

    internal class CalculatedDataMapper : Function<OutcomeData, CalculatedData> {

        override fun apply(od: OutcomeData): CalculatedData {
            val fromDate = getStartDate(od.settings, od.date)
            // The period end is exclusive, so one day is subtracted. For a monthly interval with
            // count 1 and a fromDate of Mar 1, getEndDate gives Apr 1 and toDate is Mar 31.
            // Without an interval, the stored endDate is shifted back the same way.
            val toDate = ZenDate.getDayWithOffset(
                getEndDate(
                    fromDate,
                    od.settings.interval,
                    od.settings.count,
                    od.settings.endDate
                ),
                -1
            )!!
            val onlyUnrequired: Boolean = od.settings.flexibleOnly
            val outcome: BigDecimal = if (onlyUnrequired) od.outcomeUnrequired else od.outcome
            val dayOutcome: BigDecimal = if (onlyUnrequired) od.outcomeUnrequiredDay else od.outcomeDay
            val planned: BigDecimal = if (onlyUnrequired) od.outcomeUnrequiredPlanned else od.outcomePlanned
            val dayPlanned: BigDecimal = if (onlyUnrequired) od.outcomeUnrequiredDayPlanned else od.outcomeDayPlanned
            val processed: BigDecimal = if (onlyUnrequired) od.processedUnrequired else od.processed
            val processedDay: BigDecimal = if (onlyUnrequired) od.processedUnrequiredDay else od.processedDay
            val processedFuture: BigDecimal = if (onlyUnrequired) od.processedUnrequiredFuture else od.processedFuture
            val sum: BigDecimal = od.settings.sum
            // Both counts are inclusive of their end day: 30 for a period from the 1st to the
            // 30th, and 11 when the current day is the 11th.
            val daysCount: Double = (ZenDate.daysBetween(fromDate, toDate) + 1).toDouble()
            val passedDaysCount: Double = (ZenDate.daysBetween(fromDate, od.date) + 1).toDouble()
            val rest: BigDecimal = sum.subtract(outcome)
            val restToday: BigDecimal
            // Worked example: sum 3000, daysCount 30, passedDaysCount 11, outcome 1000 of which
            // 100 is today, and no planned or processed amounts. Then (3000 − 1000 + 100) / 20 =
            // 105, and 105 − 100 = 5, which is today's remaining allowance.
            if ("average" == od.settings.method) {
                // what is left is spread evenly over the remaining days
                restToday = sum
                    .subtract(outcome)
                    .add(dayOutcome)
                    .subtract(planned)
                    .subtract(processedDay)
                    .multiply(BigDecimal(1.0 / (daysCount - passedDaysCount + 1)))
                    .subtract(dayOutcome)
                    .add(processedDay)
                    .add(dayPlanned)
                    .min(sum)
            } else {
                // The non-average method grants the share of the budget accrued so far. With sum
                // 3000, 11 of 30 days passed, outcome 1000 and no planned or processed amounts,
                // 3000 × 11/30 = 1100, and 1100 − 1000 leaves 100 for today. Either method caps
                // restToday at sum but allows it to go negative.
                restToday = sum
                    .subtract(planned)
                    .subtract(processed)
                    .subtract(processedDay)
                    .subtract(processedFuture)
                    .multiply(BigDecimal(passedDaysCount / daysCount))
                    .add(processed)
                    .add(processedDay)
                    .add(dayPlanned)
                    .subtract(outcome)
                    .min(sum)
            }
            return CalculatedData(
                sum,
                rest.max(restToday).max(BigDecimal.ZERO),
                restToday,
                planned,
                outcome,
                fromDate,
                toDate,
                od.date
            )
        }
    }

    internal class ViewObjectMapper : Function<CalculatedData, ViewObject> {

        override fun apply(cd: CalculatedData): ViewObject {
            val user: User = SessionCache.getUser()!!
            // Any balance below zero is clamped to zero before the state and message checks.
            val balance = user.getBalance().max(BigDecimal.ZERO)
            val calendar = Calendar.getInstance()
            calendar.setTime(cd.toDate)
            val restString: String = ZenUtils.getFormattedSum(cd.rest, BigDecimal.ZERO, user.getInstrument())
            val balanceString: String = ZenUtils.getFormattedSum(balance, BigDecimal.ZERO, user.getInstrument())
            // The minus resource is prepended only when restToday is negative.
            val restTodayString: String = (if (cd.restToday.signum() < 0) ZenUtils.getString(R.string.minus) else "") + ZenUtils.getFormattedSum(cd.restToday, BigDecimal.ZERO, user.getInstrument())
            val daysCount: Int = ZenDate.daysBetween(cd.date, cd.toDate).toInt() + 1
            val toDateString: String = ZenDate.formatReadable(cd.toDate, "d MMMM")
            val toDateShortString: String = ZenDate.formatReadable(cd.toDate, "d MMM")
            val state: State = calculateState(cd.rest, cd.restToday, balance)
            // Calendar constant 7 is DAY_OF_WEEK and 2 is LONG, so the title ends with the full
            // weekday name of toDate in the default locale.
            val title: String = ZenDate.format("d MMMM", cd.toDate) + ", " + calendar.getDisplayName(7, 2, Locale.getDefault())

            val viewObject = ViewObject(
                rest = restString,
                restToday = restTodayString,
                balance = balanceString,
                daysCount = daysCount,
                toDate = toDateString,
                toDateShort = toDateShortString,
                state = state,
                title = title
            )
            // The planned text stays null when nothing is planned, which hides plannedLabel in
            // fillViews.
            viewObject.planned = if (cd.planned.signum() > 0) ZenUtils.getFormattedSum(cd.planned, BigDecimal.ZERO, user.getInstrument()) else null

            // The checks run in order and the first match wins. Balance below restToday gives the
            // today-overrun message. Otherwise outcome above sum gives the outcome message.
            // Otherwise planned above sum gives the planned message. Both of the latter also drop
            // the planned text.
            val infoText_: String?

            if (balance < cd.restToday) {
                infoText_ = ZenUtils.getString(R.string.prediction_widget_info_today_overrun)
            } else if (cd.outcome > cd.sum) {
                infoText_ = ZenUtils.formatString(
                    R.string.prediction_widget_info_outcome_overrun,
                    *arrayOf<Any?>(
                        ZenUtils.getFormattedSum(cd.outcome, BigDecimal.ZERO, user.getInstrument()),
                        ZenUtils.getFormattedSum(cd.sum, BigDecimal.ZERO, user.getInstrument())
                    )
                )
                viewObject.planned = null
            } else if (cd.planned > cd.sum) {
                infoText_ = ZenUtils.formatString(
                    R.string.prediction_widget_info_planned_overrun,
                    *arrayOf<Any?>(
                        ZenUtils.getFormattedSum(cd.planned, BigDecimal.ZERO, user.getInstrument()),
                        ZenUtils.getFormattedSum(cd.rest, BigDecimal.ZERO, user.getInstrument())
                    )
                )
                viewObject.planned = null
            } else {
                infoText_ = null
            }
            viewObject.infoText = infoText_
            return viewObject
        }

        /**
         * Example: rest 500, restToday 0, balance 300 gives OVERRUN_TODAY_REST. The same figures
         * with balance 800 give OVERRUN_TODAY.
         */
        fun calculateState(rest: BigDecimal, restToday: BigDecimal, balance: BigDecimal): State {
            return if (balance < rest) {
                if (restToday.signum() <= 0) State.OVERRUN_TODAY_REST else State.OVERRUN_REST
            } else {
                if (restToday.signum() <= 0) State.OVERRUN_TODAY else State.NORMAL
            }
        }
    }

    companion object {

        /**
         * Returns the start of the period containing currentDate by stepping from
         * settings.startDate in whole intervals. With no interval or a count of zero or less,
         * startDate itself is returned. Every return path goes through getDayWithOffset with
         * offset 0, as transaction dates do in cursorToTransaction.
         */
        fun getStartDate(settings: PredictionFragment.Settings, currentDate: Date): Date {
            var startDate = settings.startDate
            if (settings.interval != null && settings.count > 0) {
                val direction = ZenDate.compareDays(currentDate, startDate)
                if (direction == 0) {
                    return ZenDate.getDayWithOffset(startDate, 0)!!
                }
                // step interval by interval towards the current date until it is passed
                while (true) {
                    // Each step moves one whole interval, backwards when the current date is
                    // before startDate (direction -1) and forwards otherwise. The loop stops at
                    // the first boundary that lands on the other side of the current date, or on
                    // it when moving backwards; moving
                    // forwards the previous boundary is returned, moving backwards the boundary
                    // just reached, so the result is always on or before the current date.
                    val date = getEndDate(startDate, settings.interval, settings.count * direction, settings.endDate)
                    // The test matches only a result equal to −direction, so the loop depends on
                    // compareDays returning exactly −1, 0 or 1. Forwards example with a monthly
                    // interval: start Jan 15, current Mar 20; the steps Feb 15 and Mar 15 pass,
                    // then Apr 15 overshoots and Mar 15 is returned. Backwards example: start Jun
                    // 15 reaches Mar 15, which is returned.
                    if (ZenDate.compareDays(currentDate, date) == -direction ||
                        (direction < 0 && ZenDate.compareDays(currentDate, date) == 0)) {
                        if (direction < 0) {
                            startDate = date
                        }
                        return startDate
                    }
                    startDate = date
                }
            }
            return ZenDate.getDayWithOffset(startDate, 0)!!
        }

        /**
         * The cursor must hold, in column order: income, outcome, income account, outcome account,
         * date, state, reminder marker, payee and id. Missing amounts default to zero.
         */
        internal fun cursorToTransaction(cursor: Cursor): Transaction {
            val transaction = Transaction()
            transaction.income = ZenUtils.valueOrDefault(
                ObjectTable.readValue(
                    BigDecimal::class.java,
                    cursor,
                    0
                ),
                BigDecimal.ZERO
            )
            transaction.incomeAccount = ObjectTable.readValue(String::class.java, cursor, 2)
            transaction.outcome = ZenUtils.valueOrDefault(
                ObjectTable.readValue(
                    BigDecimal::class.java,
                    cursor,
                    1
                ),
                BigDecimal.ZERO
            )
            transaction.outcomeAccount = ObjectTable.readValue(String::class.java, cursor, 3)
            transaction.date = ZenDate.getDayWithOffset(ObjectTable.readValue(Date::class.java, cursor, 4), 0)
            transaction.state = ObjectTable.readValue(String::class.java, cursor, 5)
            transaction.reminderMarker = ObjectTable.readValue(String::class.java, cursor, 6)
            transaction.payee = ObjectTable.readValue(String::class.java, cursor, 7)
            transaction.id = ObjectTable.readValue(String::class.java, cursor, 8)
            return transaction
        }

        /**
         * count may be negative, as getStartDate passes it when stepping backwards. The interval
         * is used only when startDate, interval and a non-zero count are all present; otherwise
         * the method falls back to endDate.
         */
        fun getEndDate(startDate: Date?, interval: String?, count: Int, endDate: Date?): Date {
            if (startDate != null && interval != null && count != 0) {
                return ZenDate.addInterval(startDate, interval, count)
            }
            if (endDate == null) {
                // When there is neither an interval nor an endDate, this plain Exception reaches
                // reload's error consumer, which reports it and shows the excess message.
                throw Exception("getEndDate: wrong input data")
            }
            return endDate
        }
    }
}
