/*
 * Builds the plan mode settings interactor over ReportPreferences and a background context, plus a
 * view model that uses it on the scope given at construction. Unlike the presenter modules,
 * nothing is linked back from interactor to view model, so the view model accepts any
 * PlanSettingsStorage.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanModeTunerInteractor
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsStorage
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanModeTunerViewModel

class PlanModeTunerModule(
    private val scope: CoroutineScope
) {
    fun createPlanModeTunerInteractor(
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext
    ): PlanSettingsStorage {
        return PlanModeTunerInteractor(
            reportPreferences,
            backgroundContext
        )
    }

    fun createPlanModeTunerViewModel(
        interactor: PlanSettingsStorage,
        resources: LocalizedStrings
    ): PlanModeTunerViewModel {
        return PlanModeTunerViewModel(
            resources,
            scope,
            interactor
        )
    }
}
