/*
 * Wires the smart budget widget: createInteractor builds the data source from repository, report
 * preferences, background context and event bus, and createPresenter links that source to a
 * presenter and to the widget view held by this component. The presenter and the interactor end up
 * pointing at each other, so createPresenter must receive the interactor it should report to.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetSource
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.smartbudget.widget.SmartBudgetWidgetPresenter2 as SmartBudgetWidgetInput
import ru.dalretra.mobile.presentation.presenter.smartbudget.widget.SmartBudgetWidgetPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.widget.SmartBudgetWidgetView

class SmartBudgetWidgetComponent(private val view: SmartBudgetWidgetView, private val scope: CoroutineScope) {

    fun createInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
        eventBus: EventBus
    ): SmartBudgetWidgetSource {
        return SmartBudgetWidgetInteractor(repository, reportPreferences, backgroundContext, eventBus)
    }

    fun createPresenter(
        interactor: SmartBudgetWidgetSource
    ): SmartBudgetWidgetInput {
        return SmartBudgetWidgetPresenter(
            interactor,
            scope
        ).apply {
            this.view = this@SmartBudgetWidgetComponent.view
            (interactor as? SmartBudgetWidgetInteractor)?.output = this
        }
    }
}
