/*
 * Presenter for a month-by-month budget screen. It keys every cache by an integer month offset and
 * renders the rows in one of three modes: editing (copyable rows), compact (visible rows) or
 * default (checked rows). Raw rows arrive through fetchBudgets into budgetsByIndex, and
 * renderMonth derives and caches the filtered list each mode needs only when it is asked for.
 * Months changed while editing are recorded in changedIndexes. onStart sends their copyable lists
 * to the interactor, drops stale caches and only then leaves editing. The interactor, view and
 * router are cast to their budget-specific types at each use.
 */
package ru.dalretra.android.viper.modules.budget

import android.os.Bundle
import mvp.BasePresenter
import mvp.PresenterView
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.LocalizedStrings
import io.reactivex.Observable as AccountStream

class BudgetPresenter(
    reportPreferences: ReportPreferences,
    private val resources: LocalizedStrings
) : BasePresenter(),
    BudgetViewOutput,
    BudgetChangeListener {

    private val preferences: ReportPreferences = reportPreferences

    @get:JvmName("budgetView") private val view: PresenterView? get() = getView()

    /**
     * Index 0 is this period, and every other index is a shift from it through shift, or a
     * distance back to it through unitsSince.
     */
    private val periodCalculator = MonthPeriod(PlatformDate(), preferences.monthStartDay)

    /**
     * Raw rows per month index. renderMonth treats the presence of a key as "this month is
     * loaded".
     */
    private val budgetsByIndex = hashMapOf<Int, List<BudgetVO>>()

    /**
     * Default-mode cache, derived from the visible rows when they are cached and otherwise from
     * the raw rows.
     */
    private val checkedBudgets = hashMapOf<Int, List<BudgetVO>>()

    /**
     * Working lists for editing. Copy and rename results replace them, and clearCache empties
     * them.
     */
    private val copyableBudgets = hashMapOf<Int, List<BudgetVO>>()

    private val visibleBudgets = hashMapOf<Int, List<BudgetVO>>()

    /**
     * Month indexes modified by copy or rename. onStart saves exactly these.
     */
    private val changedIndexes = hashSetOf<Int>()

    private var currentIndex: Int = 0

    /**
     * Copies of the current month's copyable rows. Null means no snapshot has been taken yet, and
     * renderMonth or onBudgetsLoaded fills it.
     */
    private var currentBudgets: List<BudgetVO>? = null

    private var editing: Boolean = false

    private var compactMode: Boolean = false

    /**
     * Builds five titles for offsets currentIndex-2 through currentIndex+2. A period starting on
     * day 1 gets a capitalized month name and the year, with month minus one passed to
     * getMonthName. A period starting on the 15th instead gets the "period_from" string with its
     * start date formatted as "d MMMM".
     */
    private fun updateMonthTitles() {
        val titles = mutableListOf<String>()
        for (i in -2..2) {
            val period = periodCalculator.shift(currentIndex + i)
            val title =
                if (period.day == 1) {
                    val month = period.month - 1
                    ZenUtils.capitalize(ZenUtils.getMonthName(month)) + ", " + period.year
                } else {
                    val fromDate = DateFormatter("d MMMM").format(period.startDate)
                    resources.getString("period_from", fromDate)
                }
            titles.add(title)
        }
        (view as BudgetView2?)?.showTotals(titles)
    }

    private fun onBudgetsLoaded(copyableItems: List<BudgetVO>, index: Int) {
        // Results that arrive after editing has ended are dropped, so they cannot refill the
        // cleared editing caches.
        if (!editing) {
            return
        }
        val items = filterCopyableBudgets(copyableItems)
        copyableBudgets[index] = items
        if (index == currentIndex) {
            // Only the current month's snapshot is refreshed. Neighbouring months only update
            // their copyable lists.
            currentBudgets = items.map { it.copy() }
        }
        renderMonth(index, needUpdate = false)
    }

    private fun clearCache() {
        // Only editing state is cleared. The raw, visible and checked caches survive a mode
        // switch.
        copyableBudgets.clear()
        currentBudgets = null
        changedIndexes.clear()
    }

    /**
     * Splits each emitted list three ways. The checked rows are filtered from the visible rows, so
     * they must also pass the visibility test.
     */
    private fun fetchBudgets(periods: List<MonthPeriod>): AccountStream<Triple<List<BudgetVO>, List<BudgetVO>, List<BudgetVO>>> =
        (interactor as BudgetInteractor3).prepareItems(periods).map { items ->
            val visible = filterVisibleBudgets(items)
            val checked = filterCheckedBudgets(visible)
            Triple(items, visible, checked)
        }

    private fun filterVisibleBudgets(items: List<BudgetVO>): List<BudgetVO> {
        val visibleItems = mutableListOf<BudgetVO>()
        for (budget in items) {
            // A row is shown if it is flagged visible, or if its budget or its sum is at least one
            // hundredth according to ZenUtils.
            val visible =
                budget.isVisible ||
                    ZenUtils.isAtLeastOneHundredth(budget.budget) ||
                    ZenUtils.isAtLeastOneHundredth(budget.sum)
            if (!visible) {
                continue
            }
            // A totals-with-transfers row is skipped right after a category or total row
            when (budget.type) {
                BudgetVO.BudgetType.totalIncomeAndTransfers,
                BudgetVO.BudgetType.totalOutcomeAndTransfers -> {
                    // This looks at the last row kept, not the last input row. For the input
                    // outcome, then a hidden row, then totalOutcomeAndTransfers, the transfers row
                    // is still skipped.
                    when (visibleItems.lastOrNull()?.type) {
                        BudgetVO.BudgetType.income,
                        BudgetVO.BudgetType.outcome,
                        BudgetVO.BudgetType.totalIncome,
                        BudgetVO.BudgetType.totalOutcome -> continue
                        else -> {}
                    }
                }
                else -> {}
            }
            visibleItems.add(budget)
        }
        return visibleItems
    }

    private fun filterCopyableBudgets(items: List<BudgetVO>): List<BudgetVO> {
        // Keeps only income, outcome, totalIncome and totalOutcome rows, each passed through
        // copy(), in input order.
        val copyableItems = mutableListOf<BudgetVO>()
        for (budget in items) {
            when (budget.type) {
                BudgetVO.BudgetType.income,
                BudgetVO.BudgetType.outcome,
                BudgetVO.BudgetType.totalIncome,
                BudgetVO.BudgetType.totalOutcome -> {
                    copyableItems.add(budget.copy())
                }
                else -> {}
            }
        }
        return copyableItems
    }

    private fun filterCheckedBudgets(items: List<BudgetVO>): List<BudgetVO> {
        // Keeps the same four types, but only rows with isVisible set, and keeps the original
        // instances.
        val checkedItems = mutableListOf<BudgetVO>()
        for (budget in items) {
            when (budget.type) {
                BudgetVO.BudgetType.income,
                BudgetVO.BudgetType.outcome,
                BudgetVO.BudgetType.totalIncome,
                BudgetVO.BudgetType.totalOutcome -> {
                    if (budget.isVisible) {
                        checkedItems.add(budget)
                    }
                }
                else -> {}
            }
        }
        return checkedItems
    }

    // Returns whether the data of the month is already loaded
    internal fun renderMonth(index: Int, needUpdate: Boolean = false): Boolean {
        // Each mode checks its own cache first, then derives from the raw rows and caches the
        // result. If nothing is loaded, items is null and null is passed to showItems.
        val items =
            if (editing) {
                val preparedCopyableItems =
                    copyableBudgets[index] ?: budgetsByIndex[index]?.let { filterCopyableBudgets(it) }?.also { copyableItems ->
                        copyableBudgets[index] = copyableItems
                    }
                // The snapshot is taken once per month visit. onPeriodChanged and clearCache reset
                // it to null so it is taken again.
                if (currentBudgets == null && currentIndex == index) {
                    currentBudgets = preparedCopyableItems?.map { it.copy() }
                }
                preparedCopyableItems
            } else if (compactMode) {
                visibleBudgets[index] ?: budgetsByIndex[index]?.let { items ->
                    filterVisibleBudgets(items).also { visibleItems ->
                        visibleBudgets[index] = visibleItems
                    }
                }
            } else {
                checkedBudgets[index] ?: (
                    visibleBudgets[index]?.let { items ->
                        filterCheckedBudgets(items)
                    } ?: budgetsByIndex[index]?.let { items ->
                        filterCheckedBudgets(items)
                    }
                    )?.also { checkedItems ->
                    checkedBudgets[index] = checkedItems
                }
            }
        (view as BudgetView2?)?.showItems(items, index, needUpdate)
        // loadAdjacentMonths uses this result to decide which months still need fetching.
        return budgetsByIndex[index] != null
    }

    private fun setEditing(value: Boolean) {
        editing = value
        // Switching mode discards unsaved edits and changedIndexes, then re-renders the three
        // nearby months in the new mode.
        clearCache()
        (view as BudgetView2?)?.setEditable(value)
        loadAdjacentMonths()
    }

    private fun loadAdjacentMonths() {
        val periodsToLoad = mutableListOf<MonthPeriod>()
        // Covers currentIndex-1, currentIndex and currentIndex+1. With currentIndex 0 these are
        // -1, 0 and 1, and only months with no raw rows are queued, in that order.
        for (i in 0 until 3) {
            val index = currentIndex - 1 + i
            if (!renderMonth(index, needUpdate = false)) {
                periodsToLoad.add(periodCalculator.shift(index) as MonthPeriod)
            }
        }
        if (periodsToLoad.size == 0) {
            return
        }
        // The handler pairs the i-th emission with periodsToLoad[i], so it relies on one emission
        // per requested period, in request order.
        var i = 0
        fetchBudgets(periodsToLoad).subscribe { (items, visibleItems, checkedItems) ->
            val index = periodsToLoad[i].unitsSince(periodCalculator)
            budgetsByIndex[index] = items
            checkedBudgets[index] = checkedItems
            visibleBudgets[index] = visibleItems
            renderMonth(index, needUpdate = false)
            i += 1
        }
    }

    override fun onStart() {
        // With nothing changed, this only leaves editing.
        if (changedIndexes.size == 0) {
            setEditing(false)
            return
        }
        val budgetsToSave = mutableListOf<List<BudgetVO>>()
        for (index in changedIndexes) {
            // Every index in changedIndexes must have a copyable list here, because the !! throws
            // on a missing one.
            budgetsToSave.add(copyableBudgets[index]!!)
        }
        (interactor as BudgetInteractor3).fetchItems(budgetsToSave).subscribe {
            var update = false
            for (index in changedIndexes) {
                if (index >= 0) {
                    update = true
                }
                budgetsByIndex.remove(index)
                checkedBudgets.remove(index)
                visibleBudgets.remove(index)
            }
            // A change in a non-negative month invalidates all cached non-negative months
            if (update) {
                // The keys are filtered into a new list first, so removing entries does not modify
                // the map while it is being iterated.
                for (index in budgetsByIndex.keys.filter { it >= 0 }) {
                    budgetsByIndex.remove(index)
                    checkedBudgets.remove(index)
                    visibleBudgets.remove(index)
                }
            }
            // If the current month was not changed, setEditing reloads the neighbours. Otherwise
            // the current month is fetched first, so its rows exist before setEditing renders it.
            if (!changedIndexes.contains(currentIndex)) {
                setEditing(false)
                return@subscribe
            }
            val index = currentIndex
            val period = mutableListOf(periodCalculator.shift(index) as MonthPeriod)
            fetchBudgets(period).subscribe { (items, visibleItems, checkedItems) ->
                budgetsByIndex[index] = items
                checkedBudgets[index] = checkedItems
                visibleBudgets[index] = visibleItems
                setEditing(false)
            }
        }
    }

    override fun setRefreshing(value: Boolean) {
        // Forces non-editing mode and re-renders only the current month. No cache is cleared.
        editing = false
        compactMode = value
        renderMonth(currentIndex, false)
    }

    override fun onChanged() {
        // Runs on the UI thread, where the cache maps are otherwise used. Editing caches are kept,
        // and reloading waits until editing ends.
        DalreTra.runOnUiThread {
            budgetsByIndex.clear()
            checkedBudgets.clear()
            visibleBudgets.clear()
            if (!editing) {
                loadAdjacentMonths()
            }
        }
    }

    override fun onError() {
        // Editing state is kept only when unsaved changes exist. Otherwise editing is left.
        if (editing && changedIndexes.isNotEmpty()) {
            (view as BudgetView2?)?.showEmptyState()
        } else {
            setEditing(false)
        }
    }

    override fun setCopyEnabled(value: Boolean) {
        if (value) {
            onStart()
        } else {
            setEditing(false)
        }
    }

    override fun onCopyAction(value: BudgetCopyAction) {
        val index = currentIndex
        // A copy needs copyable lists for both the current month and the month before it. If
        // either is missing, nothing happens and no change is recorded.
        val budgets = copyableBudgets[index] ?: return
        val sourceBudgets = copyableBudgets[index - 1] ?: return
        changedIndexes.add(index)
        (interactor as BudgetInteractor3).copyBudgets(sourceBudgets, budgets, value).subscribe { items ->
            onBudgetsLoaded(items, index)
            (view as BudgetView2?)?.showError()
        }
    }

    override fun setEditMode(value: Boolean) {
        // Re-renders only the neighbouring months, in whatever mode is active.
        renderMonth(currentIndex - 1, false)
        renderMonth(currentIndex + 1, false)
        if (!value && (interactor as BudgetInteractor3).hasChanges()) {
            (view as BudgetView2?)?.dismiss()
        } else {
            (view as BudgetView2?)?.hideProgress()
        }
    }

    override fun onBudgetEdited(index: Int, position: Int, budget: BudgetVO) {
        (router as BudgetCallback).onBudgetSelected(budget)
    }

    override fun onBudgetSaved(index: Int, position: Int, budget: BudgetVO) {
        // netIncome and balance rows are never sent to saveBudget.
        when (budget.type) {
            BudgetVO.BudgetType.netIncome,
            BudgetVO.BudgetType.balance -> {
            }
            else -> {
                (interactor as BudgetInteractor3).saveBudget(budget).subscribe { action ->
                    (router as BudgetCallback).onBudgetAction(budget, action)
                }
            }
        }
    }

    override fun onBudgetRenamed(
        index: Int,
        position: Int,
        budget: BudgetVO,
        newName: String?
    ) {
        // Renames apply only while editing the current month, and only after its snapshot exists.
        if (!editing || currentIndex != index) {
            return
        }
        val currentItems = currentBudgets ?: return
        changedIndexes.add(index)
        (interactor as BudgetInteractor3).copyBudget(budget, currentItems, position).subscribe { items ->
            onBudgetsLoaded(items, index)
        }
    }

    override fun onPeriodChanged(index: Int) {
        currentIndex = index
        // Clearing the snapshot lets renderMonth take a fresh one for the new month.
        currentBudgets = null
        updateMonthTitles()
        loadAdjacentMonths()
    }

    // region base presenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = view as BudgetView2? ?: return
        view.showTitle(currentIndex)
        // In landscape, editing state is discarded. Otherwise the view's editable flag follows the
        // current mode.
        if (view.isLandscape()) {
            editing = false
            clearCache()
            view.hideProgress()
        } else {
            view.setEditable(editing)
            if ((interactor as BudgetInteractor3).hasChanges()) {
                view.dismiss()
            } else {
                view.hideProgress()
            }
        }
        // Renders the titles and loads the nearby months before the interactor is reset.
        onPeriodChanged(currentIndex)
        (interactor as BudgetInteractor3).reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        (interactor as BudgetInteractor3).cancel()
    }
    // endregion

    override fun onBack() {
        // Enters editing, which clears editing caches and re-renders the nearby months as copyable
        // lists.
        setEditing(true)
    }

    override fun onRetry() {
        (interactor as BudgetInteractor3).refresh()
        (view as BudgetView2?)?.hideProgress()
    }
}
