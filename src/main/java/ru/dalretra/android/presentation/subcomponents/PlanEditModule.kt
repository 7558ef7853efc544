/*
 * Builds the interactor for editing a plan category and its view model. The interactor gets the
 * repository only while SessionCache holds a default instrument lid. When the interactor is the
 * concrete PlanCategoryEditInteractor, the view model is set as its output, so results flow back
 * to it.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanCategoryEditInteractor
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanEditInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.edit.PlanCategoryEditViewModel

class PlanEditModule(private val scope: CoroutineScope) {

    fun providePlanCategoryEditInteractor(repository: Repository, eventBus: EventBus,
                                          backgroundContext: CoroutineContext): PlanEditInteractor {
        return PlanCategoryEditInteractor({
            // Returns null while there is no default instrument lid, so the interactor has no
            // repository until one is chosen.
            if (SessionCache.getDefaultInstrumentLid() != null) repository else null
        }, eventBus, backgroundContext)
    }

    fun providePlanCategoryEditViewModel(interactor: PlanEditInteractor,
                                         resources: LocalizedStrings): PlanCategoryEditViewModel {
        val viewModel = PlanCategoryEditViewModel(resources, scope, interactor)
        // Other PlanEditInteractor implementations are passed through without an output being set.
        if (interactor is PlanCategoryEditInteractor) {
            interactor.output = viewModel
        }
        return viewModel
    }
}
