/*
 * Builds the plan intro interactor and its view model. The interactor reaches the repository
 * through a lambda that yields null while SessionCache has no default instrument lid. The view
 * model gets the module's coroutine scope and router, and no output link is set on the interactor
 * here.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.intro.PlanIntroInteractor
import ru.dalretra.mobile.domain.interactor.plan.intro.PlanIntroInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroView
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroViewModel

class PlanIntroModule(private val scope: CoroutineScope, private val router: PlanIntroView) {

    fun providePlanIntroInteractor(repository: Repository, reportPreferences: ReportPreferences,
                                   backgroundContext: CoroutineContext): PlanIntroInteractor2 {
        return PlanIntroInteractor({
            // The lid is checked each time the lambda runs, so the repository becomes available as
            // soon as a lid is set.
            if (SessionCache.getDefaultInstrumentLid() != null) repository else null
        }, reportPreferences, backgroundContext)
    }

    fun providePlanIntroViewModel(interactor: PlanIntroInteractor,
                                  resources: LocalizedStrings): PlanIntroViewModel {
        // The router passed to the module's constructor is handed on unchanged.
        return PlanIntroViewModel(resources, scope, interactor, router)
    }
}
