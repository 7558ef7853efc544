/*
 * Connects the budget presenter to BudgetService. Loads and saves run on the worker scheduler and
 * deliver results on the UI scheduler. Each event returned by a save is tagged with this
 * interactor's source and posted to the EventBus. While registered, onEvent takes save events from
 * other sources, clears the service cache on the worker scheduler and then calls
 * output.onDataChanged on the UI scheduler. Events arrive only between registerForNotifications
 * and unregisterFromNotifications.
 */
package ru.dalretra.android.viper.modules.budget

import de.greenrobot.event.EventBus

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Named

import ru.dalretra.mobile.domain.period.MonthPeriod as Month
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Интерактор модуля бюджета
 */
class BudgetInteractor : BudgetInteractorInput {
    /**
     * Source tag written into events this interactor posts, so that onEvent can tell them apart
     * from events posted by others.
     */
    private val mEventSource: String = "BudgetInteractor"

    val output: BudgetInteractorOutput
    val budgetService: BudgetService
    val eventBus: EventBus
    val uiScheduler: Scheduler
    val workerScheduler: Scheduler

    @Inject constructor(
            output: BudgetInteractorOutput,
            budgetService: BudgetService,
            eventBus: EventBus,
            @Named("UI") uiScheduler: Scheduler,
            @Named("WORKER") workerScheduler: Scheduler
    ) {
        this.output = output
        this.budgetService = budgetService
        this.eventBus = eventBus
        this.uiScheduler = uiScheduler
        this.workerScheduler = workerScheduler
    }

    /**
     * Сбрасывает кэш и уведомляет презентер при сохранении объектов из других источников
     */
    fun onEvent(event: ObjectTable.SaveEvent) {
        // Skipping our own saves stops each save from clearing the cache and reloading the screen
        // again; an event that carries no objects changes nothing.
        if (event.source == mEventSource || !event.hasObjects()) return
        workerScheduler.scheduleDirect {
            budgetService.clearCache()
            // The nested schedule makes the presenter hear about the change only after clearCache
            // has finished, so a reload it starts reads fresh data.
            uiScheduler.scheduleDirect {
                output.onDataChanged()
            }
        }
    }

    /**
     * Реализация протокола BudgetInteractorInput
     */
    override fun fetchBudget(months: List<Month>): Observable<List<BudgetVO>> {
        return budgetService
                .fetchBudget(months)
                .subscribeOn(workerScheduler)
                .observeOn(uiScheduler)
    }

    /**
     * No schedulers are applied here or in getFilterForBudget, so the work runs on whatever thread
     * subscribes.
     */
    override fun applyChangeInBudget(budget: BudgetVO, budgets: List<BudgetVO>, index: Int): Single<List<BudgetVO>> {
        return budgetService.applyChangeInBudget(budget, budgets, index)
    }

    override fun saveBudget(budgets: List<List<BudgetVO>>): Completable {
        return budgetService.saveBudget(budgets)
                .subscribeOn(workerScheduler)
                .observeOn(uiScheduler)
                .flatMapCompletable { event -> Completable.create {
                    event.source = mEventSource
                    // Any error from a subscriber during post is swallowed, so the save still
                    // completes.
                    try { eventBus.post(event) } catch (ignore: Throwable) {}
                    it.onComplete()
                } }
    }

    override fun getFilterForBudget(budget: BudgetVO): Single<TransactionFilter> {
        return budgetService.getFilterForBudget(budget)
    }

    override fun registerForNotifications() {
        // Exceptions from registering, such as a repeated call, are ignored; unregister below has
        // no such guard.
        try {
            eventBus.register(this)
        } catch (ignored: Exception) {
        }
    }

    override fun unregisterFromNotifications() {
        eventBus.unregister(this)
    }
}
