/*
 * Builds the plan-settings interactor and view model for a screen. The interactor reads report
 * preferences and works on the given background context. The view model gets that interactor, the
 * localized strings, the component's scope as its lifecycle scope and the router passed in at
 * construction.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsData
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsInteractor
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsView
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewModel

class PlanSettingsComponent(
    private val scope: CoroutineScope,
    private val router: PlanSettingsView,
) {
    /**
     * Returned as PlanSettingsData, which is the type the view model factory accepts, so the view
     * model does not depend on the concrete interactor class.
     */
    fun createPlanSettingsInteractor(
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
    ): PlanSettingsData {
        return PlanSettingsInteractor(
            reportPreferences = reportPreferences,
            backgroundContext = backgroundContext
        )
    }

    fun createPlanSettingsViewModel(
        interactor: PlanSettingsData,
        resources: LocalizedStrings,
    ): PlanSettingsViewModel {
        return PlanSettingsViewModel(
            resources = resources,
            lifecycleScope = scope,
            interactor = interactor,
            router = router
        )
    }

}
