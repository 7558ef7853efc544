/*
 * Bridges the budget interactor's coroutine API to RxJava types for callers that edit mutable
 * BudgetVO objects. Each public operation creates a Single, Observable or Completable whose
 * subscription launches a coroutine on the main dispatcher. voToRow and rowToVO translate between
 * view objects and BudgetRow values around each interactor call. fetchBudget and saveBudget hand
 * that work to closure objects that receive this service and the emitter. The service builds one
 * interactor, and every call shares it until reload disposes it.
 */
package ru.dalretra.android.viper.domain.budget

import java.math.BigDecimal
import java.util.Comparator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.budget.BudgetInteractor
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

import details.TagKey

import model.InstrumentModel

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class BudgetService(private val reportPreferences: ReportPreferences) {
    /**
     * Built when the service is constructed, so DalreTra's app component must already be available
     * at that point. The interactor's database work is given Dispatchers.IO, while callers resume
     * on Main.
     */
    internal val interactor = BudgetInteractor(
        RepositoryImpl(),
        DalreTra.getAppComponent().getAnalyticsTracker(),
        Dispatchers.IO,
        PlatformDate()
    )

    /**
     * Resolves a string resource id to text through ZenUtils; only rowToVO uses it, for default
     * titles.
     */
    private val Int.string: String
        get() = ZenUtils.getString(this)

    /**
     * The changed budget and the whole list are converted to rows together, and the interactor's
     * resulting rows come back as new DetailedBudgetVO objects. The Single therefore never hands
     * back the instances passed in.
     */
    fun applyChangeInBudget(budget: BudgetVO, budgets: List<BudgetVO>, flags: Int): Single<List<BudgetVO>> {
        return Single.create { emitter ->
            GlobalScope.launch(Dispatchers.Main) {
                // Every budget is converted to a row before the interactor sees it; any budget of
                // a type without a row type throws inside this coroutine and the emitter is
                // signalled with that error.
                try {
                    val rows = interactor.applyChangeInBudget(voToRow(budget), budgets.map { voToRow(it) })
                    emitter.onSuccess(rows.map { rowToVO(it) })
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Only disposes the interactor; the same interactor object stays referenced and is used by
     * later calls.
     */
    fun reload() {
        interactor.dispose()
    }

    /**
     * Returns an Observable, so the closure may emit more than one list over time. Nothing runs
     * until subscription, because the coroutine is launched inside the create block.
     */
    fun fetchBudget(months: List<MonthPeriod>): Observable<List<BudgetVO>> {
        return Observable.create { emitter ->
            GlobalScope.launch(Dispatchers.Main, block = BudgetServiceFetchBudgetClosure1x1(months, this@BudgetService, emitter))
        }
    }

    /**
     * Each inner list is passed unchanged to the closure together with this service and the
     * emitter.
     */
    fun saveBudget(budgets: List<List<BudgetVO>>): Completable {
        return Completable.create { emitter ->
            GlobalScope.launch(Dispatchers.Main, block = BudgetServiceSaveBudgetClosure1x1(budgets, this@BudgetService, emitter))
        }
    }

    /**
     * Orders rows first by isIncome, where false sorts before true, then by note with null first,
     * then by enum ordinal, then by title and id. For example, an outcome row with note "B" sorts
     * before an income row with a null note, because isIncome is compared first.
     */
    fun getSortComparator(): Comparator<BudgetVO> {
        return compareBy<BudgetVO>(
            { it.type.isIncome },
            { it.note },
            { it.type },
            { it.title },
            { it.id }
        )
    }

    /**
     * Always produces a DetailedBudgetVO. The instrument is looked up in SessionCache by the row's
     * instrument id converted with toLong.
     */
    internal fun rowToVO(row: BudgetRow): BudgetVO {
        return DetailedBudgetVO().apply {
            id = row.rowId
            // This when has no else branch, so a new BudgetRow.Type fails compilation here until
            // it gets a mapping.
            type = when (row.type) {
                BudgetRow.Type.TOTAL_OUTCOME -> BudgetVO.BudgetType.totalOutcome
                BudgetRow.Type.OUTCOME -> BudgetVO.BudgetType.outcome
                BudgetRow.Type.OUTCOME_TRANSFER -> BudgetVO.BudgetType.outcomeTransfer
                BudgetRow.Type.OUTCOME_DEBT -> BudgetVO.BudgetType.outcomeDebt
                BudgetRow.Type.OUTCOME_FEE -> BudgetVO.BudgetType.outcomeFee
                BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS -> BudgetVO.BudgetType.totalOutcomeAndTransfers
                BudgetRow.Type.TOTAL_INCOME -> BudgetVO.BudgetType.totalIncome
                BudgetRow.Type.INCOME -> BudgetVO.BudgetType.income
                BudgetRow.Type.INCOME_TRANSFER -> BudgetVO.BudgetType.incomeTransfer
                BudgetRow.Type.INCOME_DEBT -> BudgetVO.BudgetType.incomeDebt
                BudgetRow.Type.INCOME_FEE -> BudgetVO.BudgetType.incomeFee
                BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS -> BudgetVO.BudgetType.totalIncomeAndTransfers
                BudgetRow.Type.NET_INCOME -> BudgetVO.BudgetType.netIncome
                BudgetRow.Type.BALANCE -> BudgetVO.BudgetType.balance
            }
            // voToRow builds the row instrument from lid, so this lookup is the reverse step.
            instrument = SessionCache.getInstrument(row.instrument.id.toLong())
            month = row.month
            // A row with a null title gets a localized default chosen by type. OUTCOME and INCOME
            // share the no-category text, and both fee types share one string.
            title = row.title ?: when (row.type) {
                BudgetRow.Type.TOTAL_OUTCOME -> R.string.outcome.string
                BudgetRow.Type.OUTCOME, BudgetRow.Type.INCOME -> R.string.tag_noCategory.string
                BudgetRow.Type.OUTCOME_FEE -> R.string.budget_fee.string
                BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS -> R.string.budget_totalOutcomeAndTransfers.string
                BudgetRow.Type.TOTAL_INCOME -> R.string.income.string
                BudgetRow.Type.INCOME_FEE -> R.string.budget_fee.string
                BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS -> R.string.budget_totalIncomeAndTransfers.string
                BudgetRow.Type.NET_INCOME -> R.string.budget_netIncome.string
                BudgetRow.Type.BALANCE -> R.string.budget_balance.string
                else -> ""
            }
            note = row.parent
            // Decimal wrappers are unwrapped to BigDecimal here, and voToRow wraps them again.
            planned = row.planned.value
            budget = row.budget.value
            rest = row.rest.value
            sum = row.fact.value
            isFixed = row.isLocked
            // Hidden and visible are inverses, so a round trip through voToRow keeps the flag.
            isVisible = !row.isHidden
            percent = row.progress
            // Only plain outcome and income rows get a TagKey, built from the row id; every other
            // type leaves details null.
            details = when (row.type) {
                BudgetRow.Type.OUTCOME,
                BudgetRow.Type.INCOME -> TagKey(row.rowId)
                else -> null
            }
        }
    }

    /**
     * Reads the lateinit id, title, instrument and month, so a BudgetVO with any of them unset
     * throws UninitializedPropertyAccessException here.
     */
    internal fun voToRow(budget: BudgetVO): BudgetRow {
        return BudgetRow(
            rowId = budget.id,
            type = when (budget.type) {
                // fixedOutcome and flexibleOutcome fall to the else branch and raise
                // IllegalStateException, which applyChangeInBudget reports through its emitter.
                BudgetVO.BudgetType.totalOutcome -> BudgetRow.Type.TOTAL_OUTCOME
                BudgetVO.BudgetType.outcome -> BudgetRow.Type.OUTCOME
                BudgetVO.BudgetType.outcomeTransfer -> BudgetRow.Type.OUTCOME_TRANSFER
                BudgetVO.BudgetType.outcomeDebt -> BudgetRow.Type.OUTCOME_DEBT
                BudgetVO.BudgetType.outcomeFee -> BudgetRow.Type.OUTCOME_FEE
                BudgetVO.BudgetType.totalOutcomeAndTransfers -> BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS
                BudgetVO.BudgetType.totalIncome -> BudgetRow.Type.TOTAL_INCOME
                BudgetVO.BudgetType.income -> BudgetRow.Type.INCOME
                BudgetVO.BudgetType.incomeTransfer -> BudgetRow.Type.INCOME_TRANSFER
                BudgetVO.BudgetType.incomeDebt -> BudgetRow.Type.INCOME_DEBT
                BudgetVO.BudgetType.incomeFee -> BudgetRow.Type.INCOME_FEE
                BudgetVO.BudgetType.totalIncomeAndTransfers -> BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS
                BudgetVO.BudgetType.netIncome -> BudgetRow.Type.NET_INCOME
                BudgetVO.BudgetType.balance -> BudgetRow.Type.BALANCE
                else -> error("unsupported BudgetVO $budget")
            },
            instrument = budget.instrument.run { InstrumentModel.Currency(lid.toString(), shortTitle, symbol) },
            month = budget.month,
            title = budget.title,
            parent = budget.note,
            planned = Decimal(budget.planned),
            budget = Decimal(budget.budget),
            rest = Decimal(budget.rest),
            fact = Decimal(budget.sum),
            isLocked = budget.isFixed,
            isHidden = !budget.isVisible,
            progress = budget.percent
        )
    }

    /**
     * Adds the details key and a numeric typeCode to the base view object, and keeps that concrete
     * type when the object is copied.
     */
    class DetailedBudgetVO : BudgetVO() {
        var details: TagKey? = null

        // the row with the all-zero id goes before the other rows of its type
        val typeCode: Int
            get() = when (type) {
                // Codes follow the enum's declaration order, but outcome and income each take two
                // adjacent codes depending on id. This spreads the 16 types over the codes 0 to
                // 17.
                BudgetType.totalOutcome -> 0
                BudgetType.fixedOutcome -> 1
                BudgetType.flexibleOutcome -> 2
                BudgetType.outcome -> if (id == "00000000-0000-0000-0000-000000000000") 3 else 4
                BudgetType.outcomeTransfer -> 5
                BudgetType.outcomeDebt -> 6
                BudgetType.outcomeFee -> 7
                BudgetType.totalOutcomeAndTransfers -> 8
                BudgetType.totalIncome -> 9
                BudgetType.income -> if (id == "00000000-0000-0000-0000-000000000000") 10 else 11
                BudgetType.incomeTransfer -> 12
                BudgetType.incomeDebt -> 13
                BudgetType.incomeFee -> 14
                BudgetType.totalIncomeAndTransfers -> 15
                BudgetType.netIncome -> 16
                BudgetType.balance -> 17
            }

        /**
         * The copy shares the instrument, month and details references with the source. Only the
         * holder object itself is new.
         */
        override fun copy(): BudgetVO {
            return DetailedBudgetVO().apply { copyFrom(this@DetailedBudgetVO) }
        }

        /**
         * details is taken only from another DetailedBudgetVO; copying from a plain BudgetVO
         * leaves this object's current details unchanged.
         */
        override fun copyFrom(budget: BudgetVO) {
            super.copyFrom(budget)
            (budget as? DetailedBudgetVO)?.let { details = it.details }
        }
    }

    /**
     * A mutable holder for one budget row. id, title, instrument and month are lateinit and must
     * be assigned before being read, including before copyFrom or voToRow reads them.
     */
    abstract class BudgetVO {
        lateinit var id: String
        lateinit var title: String
        lateinit var instrument: Instrument
        var note: String? = null
        lateinit var month: MonthPeriod
        var type: BudgetType = BudgetType.outcome
        var planned = BigDecimal.ZERO
        var budget = BigDecimal.ZERO
        var rest = BigDecimal.ZERO
        var sum = BigDecimal.ZERO
        var percent: Double = 0.0
        var isFixed: Boolean = false
        var isVisible: Boolean = true

        /**
         * Создает копию текущего бюджета
         * @return копию бюджета
         */
        abstract fun copy(): BudgetVO

        /**
         * Копирует значения из бюджета-источника в текущий бюджет
         * @param budget значения которого нужно скопировать
         */
        open fun copyFrom(budget: BudgetVO) {
            // Reading the source's lateinit fields throws if the source was never fully
            // initialised.
            id = budget.id
            type = budget.type
            title = budget.title
            note = budget.note
            instrument = budget.instrument
            planned = budget.planned
            this.budget = budget.budget
            rest = budget.rest
            sum = budget.sum
            isFixed = budget.isFixed
            month = budget.month
            isVisible = budget.isVisible
            percent = budget.percent
        }

        /**
         * getSortComparator compares types by this declaration order, so reordering the constants
         * changes the sort.
         */
        enum class BudgetType {
            totalOutcome,
            fixedOutcome,
            flexibleOutcome,
            outcome,
            outcomeTransfer,
            outcomeDebt,
            outcomeFee,
            totalOutcomeAndTransfers,
            totalIncome,
            income,
            incomeTransfer,
            incomeDebt,
            incomeFee,
            totalIncomeAndTransfers,
            netIncome,
            balance;

            /**
             * True for seven types: the four income kinds, totalIncome, totalIncomeAndTransfers
             * and netIncome. Balance and every outcome type give false.
             */
            val isIncome: Boolean
                get() = when (this) {
                    income,
                    incomeTransfer,
                    incomeDebt,
                    incomeFee,
                    totalIncome,
                    totalIncomeAndTransfers,
                    netIncome -> true
                    else -> false
                }
        }
    }
}
