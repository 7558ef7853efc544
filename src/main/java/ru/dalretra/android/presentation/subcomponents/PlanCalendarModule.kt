/*
 * Builds the plan calendar interactor and view model and links them. The interactor reads report
 * preferences, the event bus and a context factory over the repository, and the view model reports
 * to the router given to the module and receives results as the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.changes.EventBus
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractor
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarView
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewModel

class PlanCalendarModule(
    private val scope: CoroutineScope,
    private val router: PlanCalendarView
) {
    fun providePlanCalendarInteractor(
        reportPreferences: ReportPreferences,
        repository: Repository,
        eventBus: EventBus,
        backgroundContext: CoroutineContext
    ): PlanCalendarInteractor2 = PlanCalendarInteractor(
        reportPreferences = reportPreferences,
        contextFactory = ManagedObjectContextFactory(
            repository = repository
        ),
        eventBus = eventBus,
        backgroundContext = backgroundContext
    )

    fun providePlanCalendarViewModel(
        interactor: PlanCalendarInteractor2,
        resources: LocalizedStrings
    ): PlanCalendarViewModel {
        return PlanCalendarViewModel(
            locale = ZenUtils.getPlatformLocale(),
            resources = resources,
            lifecycleScope = scope,
            interactor = interactor,
            router = router
        ).also { viewModel ->
            (interactor as? PlanCalendarInteractor)?.output = viewModel
        }
    }
}
