/*
 * Builds the plan summary interactor and view model and links them. The interactor gets its
 * repository through a lambda that withholds it while no default instrument is cached. The view
 * model, built with locale, strings, scope, router and analytics, becomes the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryView
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewModel

class PlanSummaryModule(
    private val scope: CoroutineScope,
    private val router: PlanSummaryView
) {
    fun providePlanSummaryInteractor(
        reportPreferences: ReportPreferences,
        repository: Repository,
        eventBus: EventBus,
        backgroundContext: CoroutineContext
    ): PlanSummaryInteractor2 = PlanSummaryInteractor(
        reportPreferences = reportPreferences,
        repositoryProvider = {
            if (SessionCache.getDefaultInstrumentLid() != null)
                repository
            else null
        },
        eventBus = eventBus,
        backgroundContext = backgroundContext
    )

    fun providePlanSummaryViewModel(
        interactor: PlanSummaryInteractor2,
        resources: LocalizedStrings,
        analytics: AnalyticsTracker
    ): PlanSummaryViewModel {
        return PlanSummaryViewModel(
            locale = ZenUtils.getPlatformLocale(),
            resources = resources,
            lifecycleScope = scope,
            interactor = interactor,
            router = router,
            analytics = analytics
        ).also { viewModel ->
            (interactor as? PlanSummaryInteractor)?.output = viewModel
        }
    }
}
