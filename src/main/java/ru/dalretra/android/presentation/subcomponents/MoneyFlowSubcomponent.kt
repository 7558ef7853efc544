/*
 * Creates the money flow interactor and presenter and connects them: the presenter gets the view
 * and scope held here and becomes the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowInteractor
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowLoader
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowActions
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowPresenter
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowView

class MoneyFlowSubcomponent(
    private val view: MoneyFlowView,
    private val scope: CoroutineScope,
) {
    fun createMoneyFlowInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
    ): MoneyFlowLoader = MoneyFlowInteractor(
        repository = repository,
        reportPreferences = reportPreferences,
        backgroundContext = backgroundContext
    )

    /**
     * The interactor is taken as the MoneyFlowLoader interface. Only a MoneyFlowInteractor gets
     * the presenter as its output; any other implementation is left without one and raises no
     * error.
     */
    fun createMoneyFlowPresenter(interactor: MoneyFlowLoader): MoneyFlowActions = MoneyFlowPresenter(
        interactor = interactor,
        scope = scope
    ).also {
        it.view = view
        (interactor as? MoneyFlowInteractor)?.output = it
    }
}
