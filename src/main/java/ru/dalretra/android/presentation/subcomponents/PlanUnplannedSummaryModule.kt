/*
 * Builds the unplanned summary interactor and view model and links them, with the view model as
 * the interactor's output. The view model gets no locale or router, only the strings, the module's
 * scope and the interactor.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.PlanUnplannedSummaryInteractor
import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.UnplannedSummaryInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary.PlanUnplannedSummaryViewModel

class PlanUnplannedSummaryModule(
    private val scope: CoroutineScope
) {
    fun providePlanUnplannedSummaryInteractor(
        reportPreferences: ReportPreferences,
        repository: Repository,
        eventBus: EventBus,
        backgroundContext: CoroutineContext
    ): UnplannedSummaryInteractor = PlanUnplannedSummaryInteractor(
        reportPreferences = reportPreferences,
        repositoryProvider = {
            if (SessionCache.getDefaultInstrumentLid() != null)
                repository
            else null
        },
        eventBus = eventBus,
        backgroundContext = backgroundContext
    )

    fun providePlanUnplannedSummaryViewModel(
        interactor: UnplannedSummaryInteractor,
        resources: LocalizedStrings
    ): PlanUnplannedSummaryViewModel {
        return PlanUnplannedSummaryViewModel(
            resources = resources,
            lifecycleScope = scope,
            interactor = interactor
        ).also { viewModel ->
            (interactor as? PlanUnplannedSummaryInteractor)?.output = viewModel
        }
    }
}
