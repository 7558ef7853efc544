/*
 * Creates the smart budget interactor and presenter and connects them: the presenter's view is set
 * and the presenter is made the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetDetailsView
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetPresenter2 as SmartBudgetPresenterInput

class SmartBudgetSubcomponent(
    private val view: SmartBudgetDetailsView,
    private val scope: CoroutineScope,
) {
    /**
     * Both the report preferences and the general Preferences are passed, as separate
     * dependencies, along with the background context and event bus.
     */
    fun createSmartBudgetInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
        eventBus: EventBus,
        preferences: Preferences,
    ): SmartBudgetInteractor2 = SmartBudgetInteractor(
        repository = repository,
        reportPreferences = reportPreferences,
        backgroundContext = backgroundContext,
        eventBus = eventBus,
        preferences = preferences,
    )

    /**
     * Callers see the presenter only through SmartBudgetPresenter2, imported here as
     * SmartBudgetPresenterInput. The output link is set only when the interactor is a
     * SmartBudgetInteractor; other SmartBudgetInteractor2 implementations stay unlinked.
     */
    fun createSmartBudgetPresenter(interactor: SmartBudgetInteractor2): SmartBudgetPresenterInput = SmartBudgetPresenter(
        interactor = interactor,
        scope = scope
    ).also {
        it.view = view
        (interactor as? SmartBudgetInteractor)?.output = it
    }
}
