/*
 * Sets up the smart-budget calculation-method screen. createInteractor builds the interactor from
 * the repository, report preferences, a background context and the event bus, and returns it as a
 * CalculationMethodSource. createPresenter takes that source, gives the presenter the stored view
 * and scope, and links the interactor's output back to the presenter.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethodSource
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.SmartBudgetCalculationMethodInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodActions
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodView

class SmartBudgetModule constructor(private val view: SmartBudgetCalculationMethodView, private val scope: CoroutineScope) {
    fun createInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
        eventBus: EventBus
    ): CalculationMethodSource =
        SmartBudgetCalculationMethodInteractor(
            reportPreferences = reportPreferences,
            repository = repository,
            backgroundContext = backgroundContext,
            eventBus = eventBus
        )

    fun createPresenter(interactor: CalculationMethodSource): SmartBudgetCalculationMethodActions {
        val presenter = SmartBudgetCalculationMethodPresenter(interactor, scope)
        presenter.view = view
        // Only the concrete interactor is linked back. Any other CalculationMethodSource gets a
        // presenter with no output set.
        if (interactor is SmartBudgetCalculationMethodInteractor) interactor.output = presenter
        return presenter
    }
}
