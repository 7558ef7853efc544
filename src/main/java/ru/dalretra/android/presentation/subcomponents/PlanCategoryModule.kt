/*
 * Builds two interactor and view model pairs for a plan category: one for its children and one for
 * its details. Each interactor reaches the repository through a lambda that yields null until
 * SessionCache has a default instrument lid. Each view model is registered as its interactor's
 * output. The details view model also gets the router and the platform locale.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryChildrenInteractor
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryDetailsInteractor
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryRowFilter
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategorySummaryProvider
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryChildrenViewModel
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewModel
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryView

class PlanCategoryModule(private val scope: CoroutineScope, private val router: PlanCategoryView) {

    fun providePlanCategoryChildrenInteractor(reportPreferences: ReportPreferences, repository: Repository,
                                              eventBus: EventBus,
                                              backgroundContext: CoroutineContext): PlanCategorySummaryProvider {
        return PlanCategoryChildrenInteractor({
            // The lambda checks the default instrument lid, not the current user, each time the
            // interactor calls it.
            if (SessionCache.getDefaultInstrumentLid() != null) repository else null
        }, reportPreferences, eventBus, backgroundContext)
    }

    fun providePlanCategoryChildrenViewModel(interactor: PlanCategorySummaryProvider,
                                             resources: LocalizedStrings): PlanCategoryChildrenViewModel {
        val viewModel = PlanCategoryChildrenViewModel(resources, scope, interactor)
        // The output link is set only when the interactor is the concrete
        // PlanCategoryChildrenInteractor. Any other PlanCategorySummaryProvider gets a view model
        // with nothing pushing results to it.
        if (interactor is PlanCategoryChildrenInteractor) {
            interactor.output = viewModel
        }
        return viewModel
    }

    fun providePlanCategoryDetailsInteractor(reportPreferences: ReportPreferences, repository: Repository,
                                             eventBus: EventBus,
                                             backgroundContext: CoroutineContext): PlanCategoryRowFilter {
        return PlanCategoryDetailsInteractor({
            if (SessionCache.getDefaultInstrumentLid() != null) repository else null
        }, reportPreferences, eventBus, backgroundContext)
    }

    fun providePlanCategoryDetailsViewModel(interactor: PlanCategoryRowFilter,
                                            resources: LocalizedStrings): PlanCategoryDetailsViewModel {
        // The locale is read once, when the view model is built, so a later change of locale is
        // not seen by this instance.
        val viewModel = PlanCategoryDetailsViewModel(ZenUtils.getPlatformLocale(),
                resources, scope, interactor, router)
        // This is the same wiring as for the children view model, and it also depends on the
        // interactor being the concrete class.
        if (interactor is PlanCategoryDetailsInteractor) {
            interactor.output = viewModel
        }
        return viewModel
    }
}
