/*
 * Loads and refreshes the data for a budget report row detail view. Three async handlers each wrap
 * isolated state: one for fact transactions, one for planned transactions and one for budget data.
 * Their work runs on backgroundContext. Each load method records which view is open (income,
 * expenses or a single budget row) and the selected month, and that shared state later decides
 * which totals are recomputed and what is reloaded. Timeline change events refresh both
 * transaction lists, send non-empty snapshots to output, rebuild the budget handler and reload the
 * current view. dispose is the only place that unsubscribes from the event bus and releases the
 * handlers.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegates.weak as propertyDelegate
import amount.Amount
import app.budget.Instrument2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.domain.service.transactions.TransactionsKt
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.IsolateStateAsyncHandler
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.createAsyncHandler

class ReportRowDetailInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    internal val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    listServiceFactory: TransactionsServices,
    now: PlatformDate = PlatformDate()
) : RowDetailInteractor, EventListener {

  /**
   * Every notification goes through output with a safe call, so nothing is sent while it is unset.
   */
  var output: RowDetailListener? by propertyDelegate()

  private val listService =
      createAsyncHandler(IsolateState(ReportRowDetailInteractorListServiceClosure(listServiceFactory)))
  private val plannedListService =
      createAsyncHandler(IsolateState(ReportRowDetailInteractorPlannedListServiceClosure(listServiceFactory)))
  /**
   * A var because onEvent disposes this handler and replaces it with a new one on each handled
   * event.
   */
  private var budgetService =
      createAsyncHandler(
          IsolateState(ReportRowDetailInteractorBudgetServiceClosure(repository, reportPreferences, now)))

  /**
   * budgetRow, rowDetailType and selectedPeriod are written by the load and fetch methods and read
   * by the total helpers and onEvent to choose what to recompute.
   */
  internal var budgetRow: SmartBudgetVO.BudgetedRow? = null
  /**
   * Stays null until a load runs, so the total helpers return null and row notifications are
   * skipped.
   */
  private var rowDetailType: RowType? = null
  private var selectedPeriod: MonthPeriod? = null

  init {
    // Subscribing here means events can arrive before any load; with no state set, onEvent still
    // rebuilds the budget handler and then returns.
    eventBus.subscribe(this)
  }

  override suspend fun loadBudgetRows(month: MonthPeriod): RowDetailsVO =
      budgetService.use { budgetState ->
        rowDetailType = RowType.EXPENSES
        // The view state changes only once the handler grants access, so it stays in step with the
        // data computed from budgetState.
        selectedPeriod = month
        withContext(backgroundContext, ReportRowDetailInteractorFetchExpensesClosure2x1(budgetState, month))
      }

  override suspend fun loadIncome(month: MonthPeriod): RowDetailsVO =
      budgetService.use { budgetState ->
        rowDetailType = RowType.INCOME
        selectedPeriod = month
        withContext(backgroundContext, ReportRowDetailInteractorFetchIncomesClosure2x1(budgetState))
      }

  /**
   * Does not change rowDetailType or selectedPeriod; it fetches fact operations with isIncome
   * false and presets built without a user id or tag.
   */
  override suspend fun loadExpenses(month: MonthPeriod): List<*> {
    val filterPresets = getFilterPresets()
    return fetchFactOperations(filterPresets, month, false)
  }

  override fun dispose() {
    eventBus.unsubscribe(this)
    budgetService.dispose()
    listService.dispose()
    plannedListService.dispose()
  }

  /**
   * The planned amount comes from details unchanged; the three fetches run one after another, each
   * waiting for its own handler. View state is not updated here.
   */
  override suspend fun loadRowDetail(month: MonthPeriod, details: RowDetailsVO): RowOperationsVO {
    val filterPresets = getFilterPresets()
    val plannedIncomes = details.planned
    val plannedOps = fetchPlannedOperations(filterPresets, month, true)
    val factIncome = fetchFactIncome()
    val factOperations = fetchFactOperations(filterPresets, month, true)
    return RowOperationsVO(plannedIncomes, plannedOps, factIncome, factOperations)
  }

  /**
   * Returns null until loadRowForPeriod has set a row.
   */
  override suspend fun loadSummary(): SmartBudgetVO.BudgetedRow? {
    val budgetRow = budgetRow ?: return null
    // The stored row and this interactor are passed into the closure, which runs inside the budget
    // handler.
    return budgetService.use(ReportRowDetailInteractorFetchRowClosure4(budgetRow, this))
  }

  override suspend fun loadRows() {
    // If the handler's block yields null, the method returns before any total is computed.
    val operations: ListResult = listService.use { state ->
      withContext(backgroundContext, ReportRowDetailInteractorLoadNextOperationsResultClosure1x1(state))
    } ?: return
    // A null or empty snapshot means there is nothing new to show, so the output is left unchanged.
    if (TransactionsKt.isEmptySnapshot(operations)) return

    // Even with new operations, nothing is sent when the current view has no fact total. For
    // EXPENSES this total comes from calling loadBudgetRows again, which resets the view state to
    // EXPENSES for selectedPeriod.
    val factTotal = getCurrentRowFactTotal() ?: return
    output?.onRowsLoaded(operations.items, operations.updates, factTotal)
  }

  override suspend fun loadRowForPeriod(budgetRow: SmartBudgetVO.BudgetedRow, month: MonthPeriod): RowOperationsVO {
    this.budgetRow = budgetRow
    rowDetailType = RowType.BUDGET_ROW
    selectedPeriod = month
    // Only a row whose id type is a Tag narrows the presets; any other type gives presets without
    // a tag.
    val tag = budgetRow.budgetId.type as? BudgetRow.Type.Tag
    val filterPresets = getFilterPresets(null, tag)
    // Planned operations are loaded only for a row with a positive plan.
    val plannedOperations = if (budgetRow.planned.signum() <= 0) null else fetchPlannedOperations(filterPresets, month, budgetRow)
    // Fact operations are fetched whatever the plan is. With planned equal to 0 or -500, the
    // result has null planned operations but still a fact list; with 1200, both lists are fetched.
    val fetchRowFactOperations = fetchFactOperations(filterPresets, month, budgetRow)
    return RowOperationsVO(budgetRow.planned, plannedOperations, budgetRow.fact, fetchRowFactOperations)
  }

  override suspend fun updateRow(id: BudgetRow.RowId): RowSubcategoriesVO? =
      budgetService.use(ReportRowDetailInteractorFetchSubcategoriesClosure2(id, this))

  override suspend fun onEvent(event: TimelineChange) {
    // Any other kind of timeline change is ignored, and the budget handler is not rebuilt.
    if (event !is ChangeSet && event !is DateChange) return
    // The planned list is refreshed and sent before the fact list, so a listener sees
    // onRowsUpdated before onRowsLoaded for one event.
    val newPlannedList = handleListEvent(plannedListService, event)
    if (!TransactionsKt.isEmptySnapshot(newPlannedList)) {
      // Computing a total calls loadIncome, loadBudgetRows or fetchRow, which rewrite the view
      // state for the same type and period.
      val plannedRowTotal = getCurrentRowPlannedTotal()
      if (plannedRowTotal != null) {
        output?.onRowsUpdated(newPlannedList.items, newPlannedList.updates, plannedRowTotal)
      }
    }
    val newList = handleListEvent(listService, event)
    if (!TransactionsKt.isEmptySnapshot(newList)) {
      val factRowTotal = getCurrentRowFactTotal()
      if (factRowTotal != null) {
        output?.onRowsLoaded(newList.items, newList.updates, factRowTotal)
      }
    }
    // Wait for the previous budget service to be released before replacing it.
    budgetService.dispose().join()
    budgetService =
        createAsyncHandler(IsolateState(ReportRowDetailInteractorOnEventClosure2(repository, reportPreferences)))
    // The period is read through the new handler, and selectedPeriod is replaced with it before
    // the view is reloaded.
    val period: MonthPeriod = budgetService.use(ReportRowDetailInteractorOnEventMonthClosure(this))
    selectedPeriod = period
    // A null rowDetailType falls into the else branch, where a missing budgetRow ends the
    // handling.
    when (rowDetailType) {
      RowType.INCOME -> output?.onPeriodChanged(loadIncome(period))
      RowType.EXPENSES -> output?.onPeriodChanged(loadBudgetRows(period))
      else -> {
        val budgetRow = budgetRow ?: return
        val row = fetchRow(budgetRow.budgetId, period)
        // When the row has no data for the new period, listeners get onRefresh instead of a row.
        if (row == null) {
          output?.onRefresh()
          return
        }
        output?.onRowSelected(row)
      }
    }
  }

  /**
   * The result is stored in budgetRow even when it is null, so a missing row clears the stored
   * one.
   */
  suspend fun fetchRow(budgetId: BudgetRow.RowId, period: MonthPeriod): SmartBudgetVO.BudgetedRow? =
      budgetService.use { budgetState ->
        rowDetailType = RowType.BUDGET_ROW
        selectedPeriod = period
        withContext(backgroundContext, ReportRowDetailInteractorFetchRowRowClosure2x1(budgetState, budgetId)).also {
          budgetRow = it
        }
      }

  /**
   * Reads the fact income without touching the view state.
   */
  private suspend fun fetchFactIncome(): Amount<Instrument2.Data> =
      budgetService.use { budgetState ->
        withContext(backgroundContext, ReportRowDetailInteractorFetchFactIncomeClosure2x1(budgetState))
      }

  /**
   * This overload passes the row and this interactor into a closure run by the fact-list handler;
   * the Boolean overload below runs its closure on backgroundContext inside the handler.
   */
  private suspend fun fetchFactOperations(
      filterPresets: FilterPresets,
      month: MonthPeriod,
      budgetRow: SmartBudgetVO.BudgetedRow
  ): List<*> =
      listService.use(ReportRowDetailInteractorFetchFactOperationsClosure4(budgetRow, this, filterPresets, month))

  private suspend fun fetchFactOperations(
      filterPresets: FilterPresets,
      month: MonthPeriod,
      isIncome: Boolean
  ): List<*> =
      listService.use { state ->
        withContext(
            backgroundContext,
            ReportRowDetailInteractorFetchFactOperationsClosure2x1(state, month, isIncome, filterPresets))
      }

  /**
   * Same split as the fact overloads, but both run through the planned-list handler.
   */
  private suspend fun fetchPlannedOperations(
      filterPresets: FilterPresets,
      month: MonthPeriod,
      budgetRow: SmartBudgetVO.BudgetedRow
  ): List<*> =
      plannedListService.use(
          ReportRowDetailInteractorFetchPlannedOperationsClosure4(budgetRow, this, filterPresets, month))

  private suspend fun fetchPlannedOperations(
      filterPresets: FilterPresets,
      month: MonthPeriod,
      isIncome: Boolean
  ): List<*> =
      plannedListService.use { state ->
        withContext(
            backgroundContext,
            ReportRowDetailInteractorFetchPlannedOperationsClosure2x1(state, month, isIncome, filterPresets))
      }

  /**
   * The handler parameter hides the field of the same name, so one method serves both the fact and
   * the planned handler.
   */
  private suspend fun handleListEvent(
      listService: IsolateStateAsyncHandler<TransactionsSummaryService>,
      event: TimelineChange
  ): ListResult =
      listService.use { state ->
        withContext(backgroundContext, ReportRowDetailInteractorHandleListEventClosure2x1(state, event))
      }

  /**
   * For INCOME this is the fact income; for EXPENSES, budget rows are reloaded; for BUDGET_ROW,
   * the row is fetched again. It is null when the needed period or row is unset, or when the row
   * is not found.
   */
  private suspend fun getCurrentRowFactTotal(): Amount<*>? {
    return when (rowDetailType) {
      RowType.INCOME -> fetchFactIncome()
      RowType.EXPENSES -> selectedPeriod?.let { loadBudgetRows(it).fact }
      RowType.BUDGET_ROW -> budgetRow?.let { selectedPeriod?.let { p -> fetchRow(it.budgetId, p)?.fact } }
      null -> null
    }
  }

  private suspend fun getCurrentRowPlannedTotal(): Amount<*>? {
    return when (rowDetailType) {
      RowType.INCOME -> selectedPeriod?.let { loadIncome(it).planned }
      RowType.EXPENSES -> selectedPeriod?.let { loadBudgetRows(it).planned }
      RowType.BUDGET_ROW -> budgetRow?.let { selectedPeriod?.let { p -> fetchRow(it.budgetId, p)?.planned } }
      null -> null
    }
  }

  /**
   * Both arguments default to null. Only loadRowForPeriod passes a tag, and no caller here passes
   * a user id.
   */
  private suspend fun getFilterPresets(userId: String? = null, tag: BudgetRow.Type.Tag? = null): FilterPresets =
      withContext(backgroundContext, ReportRowDetailInteractorGetFilterPresetsClosure2(repository, tag, userId))

  /**
   * The presets are built on backgroundContext and passed unchanged to the list fetch closures.
   * tagsIncluded may hold null entries.
   */
  internal data class FilterPresets(
      val userId: String,
      val balanceAccounts: Set<String>,
      val offBalanceAccounts: Set<String>,
      val tagsIncluded: Set<String?>
  )

  private enum class RowType {
    INCOME, EXPENSES, BUDGET_ROW
  }
}
