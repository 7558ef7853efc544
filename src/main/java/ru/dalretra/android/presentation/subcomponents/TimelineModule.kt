/*
 * Builds the timeline stack for the TimelineView and scope given at construction. The expected
 * order is createQuickFiltersManager, whose result feeds createTimelineInteractor, then
 * createTimelinePresenter. The presenter factory sets the view and, for a TimelineInteractor,
 * makes the presenter its output. The interactor factory returns the concrete TimelineInteractor,
 * so that link is made whenever its result is passed on.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilterBuilder
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter
import ru.dalretra.mobile.presentation.presenter.timeline.TimelineView

class TimelineModule(
    private val view: TimelineView,
    private val scope: CoroutineScope
) {
    fun createTimelineInteractor(
        eventService: EventBus,
        transactionListServiceFactory: TransactionsServices,
        quickFiltersManager: QuickFilterBuilder,
        specialsService: SpecialsService,
        backgroundDispatcher: CoroutineContext
    ): TimelineInteractor {
        return TimelineInteractor(
            eventService,
            transactionListServiceFactory,
            quickFiltersManager,
            specialsService,
            backgroundDispatcher
        )
    }

    fun createTimelinePresenter(interactor: TimelineInteractorInput): TimelinePresenter {
        val timelinePresenter = TimelinePresenter(interactor, scope)
        timelinePresenter.view = view
        // The check is on the concrete class, so other TimelineInteractorInput types get a view
        // but no output link.
        if (interactor is TimelineInteractor) {
            interactor.output = timelinePresenter
        }
        return timelinePresenter
    }

    fun createQuickFiltersManager(
        repository: Repository,
        reportPreferences: ReportPreferences
    ): QuickFilterBuilder {
        // A new ManagedObjectContextFactory is wrapped around the repository on each call, so
        // every filter builder gets its own factory instance.
        return QuickFilterBuilder(
            ManagedObjectContextFactory(repository),
            reportPreferences
        )
    }
}
