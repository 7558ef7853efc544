/*
 * Serves budget reads, saves and recalculations by running each request against a BudgetService
 * held in an isolated state behind an async handler. On construction the interactor subscribes to
 * the event bus. Change-set and date-change events replace the handler with one built around a
 * fresh service and then notify the output. Every public call goes through isolateHandler.use,
 * switches to backgroundContext and touches the service only inside access. dispose unsubscribes
 * and releases the handler.
 */
package ru.dalretra.mobile.domain.interactor.budget

import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegates.DelegateFactory
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.IsolateStateAsyncHandler
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.createAsyncHandler
import kotlin.coroutines.CoroutineContext

class BudgetInteractor(
    private val repository: Repository,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    now: PlatformDate
) : EventListener {

    /**
     * A var because onEvent swaps in a new handler, so each call works with whichever handler it
     * reads from this field.
     */
    private var isolateHandler: IsolateStateAsyncHandler<BudgetService>
    /**
     * Optional listener; onEvent calls it with a safe call, so nothing is notified while it is
     * unset.
     */
    var output by DelegateFactory.create<BudgetInteractorOutput>()

    init {
        eventBus.subscribe(this)
        // Only this first service gets the constructor's now; services rebuilt in onEvent take
        // PlatformDate() instead.
        isolateHandler = IsolateState {
            BudgetService(
                managedObjectContext = ManagedObjectContext(repository),
                now = now,
            )
        }.createAsyncHandler()
    }

    fun dispose() {
        eventBus.unsubscribe(this)
        isolateHandler.dispose()
    }

    /**
     * Other kinds of TimelineChange fall through the when and are ignored.
     */
    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ChangeSet, is DateChange -> {
                // the old service must be released before a fresh one is created
                isolateHandler.dispose().join()
                isolateHandler = IsolateState {
                    BudgetService(
                        managedObjectContext = ManagedObjectContext(repository),
                        now = PlatformDate(),
                    )
                }.createAsyncHandler()
                // Runs after the new handler is assigned, so a fetch started from this callback
                // reads from the rebuilt service.
                output?.budgetDidChangeModelData()
            }
        }
    }

    suspend fun fetchBudget(month: MonthPeriod): List<BudgetRow> {
        // Rows from getRows are mapped with the same service and month, then sorted before being
        // returned.
        return isolateHandler.use { isolateState ->
            withContext(backgroundContext) {
                isolateState.access { budgetService ->
                    budgetService.getRows(month, true).mapBudgetServiceRows(budgetService, month).sortRows()
                }
            }
        }
    }

    suspend fun saveBudget(rows: List<BudgetRow>) {
        return isolateHandler.use { isolateState ->
            withContext(backgroundContext) {
                isolateState.access { budgetService ->
                    val month = rows.firstOrNull()?.month ?: return@access
                    // id of the debt account, empty when there is none
                    val accountId =
                        budgetService.accounts.values
                            .firstOrNull { account ->
                                account.type == Account.Type.DEBT
                            }?.id ?: ""

                    // Rows whose toServiceRow gives null are dropped rather than failing the save.
                    budgetService.saveRows(
                        month = month,
                        rows = rows.mapNotNull { budgetRow ->
                            budgetRow.toServiceRow(accountId)
                        }
                    )
                    // Saved in the same access block, right after the rows are written.
                    budgetService.context.save()
                }
            }
        }
    }

    /**
     * Returns rows unchanged when no row has the same rowId and type as budget, or when budget
     * cannot be converted.
     */
    suspend fun applyChangeInBudget(budget: BudgetRow, rows: List<BudgetRow>): List<BudgetRow> {
        return isolateHandler.use { isolateState ->
            withContext(backgroundContext) {
                isolateState.access { budgetService ->
                    val previous = rows.find { budgetRow ->
                        budgetRow.rowId == budget.rowId && budgetRow.type == budget.type
                    } ?: return@access rows
                    // id of the debt account, empty when there is none
                    val accountId =
                        budgetService.accounts.values
                            .firstOrNull { account ->
                                account.type == Account.Type.DEBT
                            }?.id ?: ""
                    val budgetServiceRow = budget.toServiceRow(accountId) ?: return@access rows
                    // The edited row goes in as info, while rows still carries its previous value.
                    budgetService.updateRows(
                        info = budgetServiceRow,
                        rows = rows.mapNotNull { budgetRow ->
                            budgetRow.toServiceRow(accountId)
                        }
                    ).mapBudgetServiceRows(
                        service = budgetService,
                        currentMonth = budget.month,
                        balance = if (budget.type.isIncome) {
                            // For an income row raised from 100 to 150 the balance is 50.
                            budget.budget.minus(previous.budget)
                        } else {
                            // For an expense row raised from 100 to 150 the balance is -50, so a
                            // larger expense lowers it.
                            previous.budget.minus(budget.budget)
                        }
                    ).sortRows()
                }
            }
        }
    }
}
